/*
 * Performs two blocking HTTP calls over HttpURLConnection: a multipart POST that uploads one file
 * with a token field, and a fetch whose body is decoded into a Bitmap. The upload response is read
 * whole into a string with the shared charset and logged, pretty-printed when it parses as JSON.
 * Both calls share the connect and read timeouts and block on network I/O until they finish or
 * time out.
 */
package com.calmelia.iotsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calmelia.iotsdk.log.SkyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    private static final String TAG = "DEBUG_HTTP";
    public static final int HTTP_POLICY_URLCONN = 1;
    public static final int HTTP_POLICY_APACHE = 2;

    /**
     * In milliseconds: 12 s to connect and 20 s between reads, used by both requests.
     */
    public static final int connectTimeout = 12 * 1000;
    public static final int readTimeout = 20 * 1000;
    private static int httpPolicy = HTTP_POLICY_APACHE;
    private static String charset = "UTF-8";

    Context mContext;

    public HttpUtils() {
    }

    public HttpUtils(Context context) {
        mContext = context;
    }

    public static String uploadFile(String requestURL, String token, File file) throws IOException {
        String result = null;

        String newLine = "\r\n";
        String prefix = "--";
        // The boundary must match the Content-Type header. Each part opens with "--" plus the
        // boundary, and the body closes with "--*****--".
        String boundary = "*****";

        HttpURLConnection con = null;
        DataOutputStream dos = null;
        FileInputStream fis = null;

        SkyLog.v(TAG, "URL:" + requestURL + ", METHOD: POST(File), File Path: " + file.getAbsolutePath() + ", File Size: " + file.length());
        try {
            URL url = new URL(requestURL);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // send request
            dos = new DataOutputStream(con.getOutputStream());

            // Body order is a part named file holding the raw file bytes, then a text part named
            // token, then the closing delimiter.
            dos.writeBytes(prefix + boundary + newLine);
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + newLine);
            // The blank line ends the part headers, so the file bytes follow right after it.
            dos.writeBytes(newLine);

            fis = new FileInputStream(file.getPath());

            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, len);
            }
            // CRLF ends the file data before the next delimiter line.
            dos.writeBytes(newLine);
            dos.writeBytes(prefix + boundary + newLine);
            dos.writeBytes("Content-Disposition: form-data; name=\"token\"" + newLine + newLine + token + newLine);
            dos.writeBytes(prefix + boundary + prefix + newLine);
            dos.flush();

            // get response
            result = changeInputStream(con.getInputStream(), charset);
            outputDebugLog(result);

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Close failures are only printed, so they never replace the returned result or an
            // exception already being thrown.
            try {
                if (dos != null) dos.close();
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Connects on getInputStream. decodeStream returns null when the bytes are not a decodable
     * image, so callers must check the result.
     */
    public static Bitmap getHttpBitmap(String url) throws IOException {
        Bitmap bitmap = null;
        URL myFileURL;
        myFileURL = new URL(url);
        //获得连接
        HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();

        //设置连接超时时间
        conn.setConnectTimeout(connectTimeout);

        conn.setReadTimeout(readTimeout);
        //连接设置获得数据流
        conn.setDoInput(true);
        //不使用缓存
        conn.setUseCaches(false);
        //得到数据流
        InputStream is = conn.getInputStream();
        //解析得到图片
        bitmap = BitmapFactory.decodeStream(is);
        //关闭数据流
        is.close();
        return bitmap;
    }

    /**
     * All bytes are gathered before decoding with encode, so a multibyte character split across
     * two 1024-byte reads stays intact. A null stream gives "".
     */
    private static String changeInputStream(InputStream inputStream, String encode) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        String result = "";

        if (inputStream != null) {
            try {
                while ((len = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, len);
                }
                result = new String(outputStream.toByteArray(), encode);

            } catch (IOException e) {
                throw e;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        throw e;
                    }
                }
            }
        }

        outputDebugLog(result);
        return result;
    }

    /**
     * Tries a JSON object, then a JSON array, each indented by 3 spaces, and logs the raw text if
     * neither parses. For example, "[1,2]" fails as an object and is logged as an array.
     */
    private static void outputDebugLog(String result) {
        try {
            SkyLog.v(TAG, "RESULT: " + new JSONObject(result).toString(3));
        } catch (JSONException e) {
            try {
                SkyLog.v(TAG, "RESULT: " + new JSONArray(result).toString(3));
            } catch (JSONException e1) {
                SkyLog.v(TAG, "RESULT: " + result);
            }
        }
    }
}
