/*
 * Fetches HTTP resources through HttpURLConnection, either as one string or saved to a file
 * through FileUtil. Both download methods get their stream from getInputStreamFromUrl, which
 * records the parsed URL in the url field and returns null when the connection fails. The text
 * variant returns null on failure. The file variant reports its outcome as one of three status
 * strings.
 */
package com.dorsarex.music.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {

    private URL url = null;

    /**
     * 根据URL下载文件，返回String文本格式
     * 把String返回，我们再进行将String转为想要格式即可，因此方法简单了许多。只是需要我们手动转换。
     * 下载失败（连不上或读到一半出错）时返回 null，不返回空的或不完整的文本。
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        try {
            // A null stream from getInputStreamFromUrl makes InputStreamReader throw, which the
            // catch below turns into a null result; bytes decode with the platform default
            // charset.
            buffer = new BufferedReader(new InputStreamReader(getInputStreamFromUrl(urlStr)));
            while ((line = buffer.readLine()) != null) {
                // readLine drops line terminators and none are re-added, so "a\nb" comes back as
                // "ab".
                sb.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 根据URL下载文件到我们自己制定的文件夹，返回下载结果
     *
     * @param urlStr
     * @param path
     * @param fileName
     * @return
     */
    public String download(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        try {
            FileUtil fileUtils = new FileUtil();
            // An existing file ends the call without any network access, whatever its contents.
            if (fileUtils.isFileExist(path + fileName)) {
                return "fileExist";
            } else {
                inputStream = getInputStreamFromUrl(urlStr);
                File resultFile = fileUtils.writeToSDCard(path, fileName, inputStream);
                // A null result from writeToSDCard is reported the same way as an exception.
                if (resultFile == null) {
                    return "downloadError";
                } else
                    return "downloadOk";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "downloadError";
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //根据URL获取输入流
    public InputStream getInputStreamFromUrl(String urlStr) {
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        try {
            // Overwritten on every call, so it holds the most recently requested URL.
            url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();
            // HttpURLConnection throws IOException here for error status codes such as 404, so
            // those also return null.
            inputStream = urlConn.getInputStream();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
