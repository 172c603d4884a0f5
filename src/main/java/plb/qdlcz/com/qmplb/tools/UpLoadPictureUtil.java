/*
 * Sends local pictures one at a time to the server as multipart/form-data POSTs and collects the
 * URL string each reply carries. upLoadPictures walks the list and calls upLoadPicture for each
 * path. upLoadPicture writes a type field and the file part, checks the HTTP status and then the
 * JSON code, and reads the reply body through readAll. The first IOException or JSONException ends
 * the whole loop.
 */
package plb.qdlcz.com.qmplb.tools;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import plb.qdlcz.com.qmplb.net.NetAdressCenter;

/**
 * 图片上传. 同步执行, 只能在子线程调用
 */
public class UpLoadPictureUtil {

    /**
     * CRLF and the two-dash prefix frame each multipart boundary line.
     */
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * 按顺序逐张上传, 返回图片的网络地址. 某一张失败时停止, 返回已上传的地址,
     * 所以返回的数量少于localPaths的数量就是上传失败
     *
     * @param type 图片用途: head_img, apply, comment
     */
    public static List<String> upLoadPictures(List<String> localPaths, Context context, String type) {
        List<String> urls = new ArrayList<>();
        for (String path : localPaths) {
            try {
                // Paths are uploaded in list order, so the returned URLs line up with the first
                // entries of localPaths.
                urls.add(upLoadPicture(path, type));
            } catch (IOException | JSONException e) {
                Log.e("upLoadPicture", path, e);
                // Stops at the first failure: with three paths and the second failing, the list
                // holds only the first URL.
                break;
            }
        }
        return urls;
    }

    private static String upLoadPicture(String localPath, String type) throws IOException, JSONException {
        File file = new File(localPath);
        // A random UUID boundary is unlikely to appear inside the file bytes, where it would cut
        // the part short.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(NetAdressCenter.adress + "basic/upLoadPicture").openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // Guessed from the file extension, for example image/jpeg for a .jpg name; unknown
            // extensions fall back to generic binary.
            String contentType = URLConnection.guessContentTypeFromName(file.getName());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 文本参数 type
            out.write((PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"type\"" + LINE_END
                    + LINE_END
                    + type + LINE_END).getBytes("UTF-8"));
            // 文件 file
            out.write((PREFIX + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: " + contentType + LINE_END
                    + LINE_END).getBytes("UTF-8"));
            // The file is streamed in 8 KB chunks rather than read whole into memory.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            // The closing boundary carries a trailing -- so the server knows no more parts follow.
            out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // Any status other than 200 counts as failure, including other 2xx codes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("upload failed, http " + conn.getResponseCode());
            }
            JSONObject result = new JSONObject(readAll(conn.getInputStream()));
            // A missing code is read as -1, so only an explicit 0 succeeds, and data must then be
            // present or getString throws JSONException.
            if (result.optInt("code", -1) != 0) {
                throw new IOException("upload failed: " + result.optString("msg"));
            }
            return result.getString("data");
        } finally {
            // disconnect runs both on success and on every thrown failure.
            conn.disconnect();
        }
    }

    /**
     * Reads the stream to its end, closes it even on error, and decodes the bytes as UTF-8.
     */
    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
