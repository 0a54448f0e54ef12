/*
 * Stand-in for the material refresh library's com.cjj.MaterialRefreshListener: told when a
 * refresh or load-more has finished.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    public void onfinish() {
    }
}
