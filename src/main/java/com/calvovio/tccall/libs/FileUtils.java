/*
 * Maps a URL's path extension to an image MIME type: png and gif get their own types, any other
 * extension JPEG, and a malformed URL an empty string.
 */
package com.calvovio.tccall.libs;

import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils {
    public static String getMimeType(String fileUrl){
        URL url = null;
        try {
            url = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return  "";
        }

        String ext = url.getPath().substring(url.getPath().lastIndexOf(".") + 1);
        String type = "image/jpeg";

        if("png".equals(ext)){
            type = "image/png";
        }else if("gif".equals(ext)){
            type = "image/gif";
        }
        return type;
    }
}
