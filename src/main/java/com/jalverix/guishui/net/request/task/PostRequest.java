/*
 * Sends a form or multipart POST with HttpURLConnection and hands the reply text to subclasses.
 * The constructor encodes the parameters into a body and appends a timestamp, a random value and a
 * signature over those two. doWork then runs openConnection, writeData and readData in that order,
 * since each step uses the connection and streams the previous one left in the shared fields. When
 * key is set, a reply of the form signature##status##data is checked with checkAuth before
 * onResponse sees it. Failures go to onError unless the task was cancelled, and the streams are
 * closed after either outcome.
 */
package com.jalverix.guishui.net.request.task;

import android.annotation.SuppressLint;

import com.jalverix.guishui.net.request.CancellableTask;
import com.jalverix.guishui.util.Crypto;
import com.jalverix.guishui.util.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public abstract class PostRequest extends CancellableTask {
  protected static String MIME_twoHyphens = "--";
  protected static String MIME_BOUNDARY = "BOUNDARY-EXAMPLE-SAMPLECO-20160726";
  protected static String MIME_END = "\r\n";
  /**
   * Sent as the User-Agent header on every request in openConnection.
   */
  public static final String USER_AGENT = String.format("Android ExampleApp/%s", "1.1.4");

  /**
   * Milliseconds, used for both the connect timeout and the read timeout.
   */
  protected static int POST_TIMEOUT = 5000;
  protected Logger logger = Logger.getInstance();

  protected URL url = null;
  protected HttpURLConnection con = null;
  protected DataOutputStream ds = null;
  protected OutputStreamWriter outputStreamWriter = null;
  /**
   * URL-encoded body built by initParams; every pair is prefixed with "&", so the body always
   * begins with "&".
   */
  protected StringBuilder params = null;
  protected File[] files = null;
  /**
   * The same map object that was passed to the constructor, with the signing fields added; it
   * supplies the text parts of a multipart body.
   */
  protected Map<String, String> mapParams = null;
  protected Map<String, String> heads = null;
  protected String result = null;
  protected BufferedReader in = null;
  /**
   * When non-null, it is sent as a header and turns on reply signature checking in doWork; this
   * class only reads it.
   */
  protected String key = null;

  public PostRequest(String url, Map<String, String> params) throws IOException {
    this.url = new URL(url);
    initParams(params);
  }

  public PostRequest(String url, Map<String, String> params, Map<String, String> heads)
      throws IOException {
    this.url = new URL(url);
    initParams(params);
    this.heads = heads;
  }

  /**
   * A non-null files array makes the request multipart in both openConnection and writeData.
   */
  public PostRequest(String url, Map<String, String> params, File[] files) throws IOException {
    this.url = new URL(url);
    this.files = files;
    initParams(params);
  }

  /**
   * Builds 18 characters, each picked by a random index from 0 to 61 into the alphabet string.
   */
  public static String getRandomString() {
    String str = "abcdefghigklmnopkrstuvwxyzABCDEFGHIGKLMNOPQRSTUVWXYZ0123456789";
    Random random = new Random();
    StringBuffer sf = new StringBuffer();
    for (int i = 0; i < 18; i++) {
      int number = random.nextInt(62);
      sf.append(str.charAt(number));
    }
    return sf.toString();
  }

  /**
   * Each entry becomes "&key=value", with both sides URL-encoded and the value passed through
   * String.valueOf, so {a=1, b=x y} gives "&a=1&b=x+y" before the signing fields. The map's
   * iteration order decides the pair order.
   */
  protected void initParams(Map<String, String> params) throws IOException {
    this.params = new StringBuilder("");
    if (params != null) {
      Set<String> keys = params.keySet();
      for (String key : keys) {
        this.params.append("&");
        this.params.append(URLEncoder.encode(key, "UTF-8"));
        this.params.append("=");
        this.params.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
      }
    }

    // 时间戳 + 随机串 + 私钥 生成签名
    String times = String.valueOf(System.currentTimeMillis());
    // A number from 0 to 99999 followed by one lowercase letter (97 is 'a'), for example "4821k".
    String random = String.valueOf((int) (Math.random() * 100000))
        + (char) (new Random().nextInt(26) + 97);
    String privatekey = "YOUR_PRIVATE_KEY";
    // The signature covers only times, random and the key, not the request parameters.
    String result = Crypto.sha1Hex(times + random + privatekey);
    this.params.append("&")
        .append(URLEncoder.encode("times", "UTF-8"))
        .append("=")
        .append(times);
    this.params.append("&")
        .append(URLEncoder.encode("random", "UTF-8"))
        .append("=")
        .append(random);
    this.params.append("&")
        .append(URLEncoder.encode("result", "UTF-8"))
        .append("=")
        .append(result);
    logger.debug("initParams %s", this.params.toString());
    // mapParams shares the caller's map, so the caller sees times, random and result added to it;
    // with a null map, only the string body carries them.
    mapParams = params;
    if (mapParams != null) {
      mapParams.put("times", times);
      mapParams.put("random", random);
      mapParams.put("result", result);
    }
  }

  protected void openConnection() throws Exception {
    logger.debug("openConnection %s", url.toString());
    con = (HttpURLConnection) url.openConnection();
    con.setDoInput(true);
    con.setDoOutput(true);
    con.setUseCaches(false);
    con.setRequestMethod("POST");
    con.setRequestProperty("User-Agent", USER_AGENT);
    if ( this.key != null ) {
      con.setRequestProperty("X-Nuonuo-no", this.key);
    }
    con.setRequestProperty("Charset", "UTF-8");
    // Custom headers are set before Content-Type, so a Content-Type entry in heads is replaced
    // below.
    if (heads != null) {
      Set<String> keys = heads.keySet();
      for (String key : keys) {
        con.setRequestProperty(key, heads.get(key));
      }
    }
    con.setReadTimeout(POST_TIMEOUT);
    con.setConnectTimeout(POST_TIMEOUT);

    // This boundary must match the one writeData puts between parts.
    if (files != null) {
      con.setRequestProperty("Content-Type",
          "multipart/form-data; charset=utf-8; boundary=" + MIME_BOUNDARY);
    } else {
      con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
    }

    logger.debug("openConnection END");
  }

  @SuppressLint("DefaultLocale") protected void writeData() throws Exception {

    logger.debug("writeData %s", url.toString());
    // Multipart layout: one part per text field from mapParams, then one part per file, then the
    // closing "--boundary--" line. Each part has its headers, a blank line and then the content.
    if (files != null) {
      ds = new DataOutputStream(con.getOutputStream());

      int bufferSize;
      if (mapParams != null) {
        Set<String> keys = mapParams.keySet();
        for (String key : keys) {
          ds.writeBytes(MIME_twoHyphens);
          ds.writeBytes(MIME_BOUNDARY);
          ds.writeBytes(MIME_END);
          ds.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"", key));
          ds.writeBytes(MIME_END);
          // Content-Length is the UTF-8 byte count, not the character count; for example, a
          // two-character Chinese value gives 6.
          byte[] value = mapParams.get(key).getBytes("UTF-8");
          ds.writeBytes(String.format("Content-Length: %d", value.length));
          ds.writeBytes(MIME_END);
          ds.writeBytes(MIME_END);
          ds.write(value);
          ds.writeBytes(MIME_END);
        }
      }

      for (int i = 0; i < files.length; i++) {
        String filename = files[i].getName();
        ds.writeBytes(MIME_twoHyphens);
        ds.writeBytes(MIME_BOUNDARY);
        ds.writeBytes(MIME_END);
        // A single file is sent under the field name "file"; several files are numbered from 1, as
        // "file1", "file2" and so on.
        if (files.length == 1) {
          ds.write(
              String.format("Content-Disposition: form-data; name=\"file\"; filename=\"%s\"",
                  filename).getBytes("UTF-8"));
        } else {
          ds.write(
              String.format("Content-Disposition: form-data; name=\"file%d\"; filename=\"%s\"",
                  i + 1, filename).getBytes("UTF-8"));
        }
        ds.writeBytes(MIME_END);
        // The text after the last dot becomes the image subtype, so "a.jpg" gives "image/jpg"; a
        // name without a dot falls back to image/png.
        int dot = filename.lastIndexOf('.');
        if (dot > -1 && dot < filename.length()) {
          ds.writeBytes(
              String.format("Content-Type: image/%s", filename.substring(dot + 1, filename.length()))
          );
        } else {
          ds.writeBytes("Content-Type: image/png");
        }
        ds.writeBytes(MIME_END);
        ds.writeBytes(String.format("Content-Length: %d", files[i].length()));
        ds.writeBytes(MIME_END);
        ds.writeBytes(MIME_END);
        // Copied in 1 KB chunks; the finally block closes the file even when writing to the
        // connection fails.
        FileInputStream fStream = new FileInputStream(files[i]);
        bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int length;
        try {
          while ((length = fStream.read(buffer)) != -1) {
            ds.write(buffer, 0, length);
          }
          ds.writeBytes(MIME_END);
        } finally {
          fStream.close();
        }
      }

      ds.writeBytes(MIME_twoHyphens);
      ds.writeBytes(MIME_BOUNDARY);
      ds.writeBytes(MIME_twoHyphens);
      ds.writeBytes(MIME_END);
      ds.flush();
    } else {
      // Form requests write the prepared params string as the whole body.
      if (params != null) {
        outputStreamWriter = new OutputStreamWriter(con.getOutputStream(), "utf-8");
        outputStreamWriter.write(params.toString());
        outputStreamWriter.flush();
      }
    }

    logger.debug("writeData END");
  }

  protected void readData() throws Exception {

    logger.debug("readData");
    // getResponseCode sends the request if it has not gone out yet. For an error status,
    // getInputStream below throws, so the exception reaches doWork's catch instead of a body being
    // read.
    int responseCode = con.getResponseCode();
    logger.debug("readData --> responseCode %d", responseCode);

    in = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
    logger.debug("readData --> getInputStream");

    String inputLine;
    StringBuilder response = new StringBuilder();

    // Every line read gets a newline appended, so line endings become "\n" and a non-empty result
    // ends with one.
    while ((inputLine = in.readLine()) != null) {
      response.append(inputLine).append("\n");
    }

    logger.debug("readData --> responseSize %d", response.length());
    this.result = response.toString();
    logger.debug(
        "\nSending 'POST' request to URL : %s\nPost parameters :%s\nResponse Code : %d\nResponse Size: %d\nData: %s",
        url, params, responseCode, response.length(), result);
  }

  @Override
  protected void doWork() throws Exception {

    try {
      openConnection();
      writeData();
      readData();
      // A reply that starts with "false" or has no "##" is passed through unchecked. Otherwise
      // "abc##true##{...}\n" splits into data[0]="abc", data[1]="true" and data[2]="{...}\n", and
      // onResponse receives "true##{...}\n".
      if (key != null && result.contains("##") && !result.startsWith("false")) {
        String[] data = result.split("##");
        if (checkAuth(data[0], data[2].trim())) {
          onResponse(String.format("%s##%s", data[1], data[2]));
        } else {
          onError(new InvalidDataException("不合法的数据"));
        }
      } else onResponse(result);
    } catch (Exception e) {
      logger.error(e.toString());
      // A cancelled task reports nothing; an exception thrown by onError itself is dropped so that
      // the cleanup below still runs.
      if (!isCancel) {
        try {
          onError(e);
        } catch (Exception es) {
        }
      }
    }

    // Streams are closed after success or failure; ds exists only for multipart bodies and
    // outputStreamWriter only for form bodies.
    if (ds != null) {
      try {
        ds.close();
      } catch (Exception e) {
      }
    }

    if (outputStreamWriter != null) {
      try {
        outputStreamWriter.close();
      } catch (Exception e) {
      }
    }

    if (in != null) in.close();

  }

  // 校验服务端返回数据的签名
  private boolean checkAuth(String signature, String data) {
    String privatekey = "YOUR_PRIVATE_KEY";
    // The expected signature is the digest of key, then the private key, then the trimmed data; it
    // must equal the received signature exactly, including letter case.
    String expected = Crypto.sha1Hex(String.format("%s%s%s", this.key, privatekey, data.trim()));

    return expected.compareTo(signature) == 0;
  }

  /**
   * Receives either the raw reply or the "status##data" form built in doWork.
   */
  protected abstract void onResponse(String data) throws Exception;

  protected abstract void onError(Exception error) throws Exception;
}
