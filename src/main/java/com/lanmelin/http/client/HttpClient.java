/*
 * Sends blocking HTTP requests over HttpURLConnection: form-encoded calls, multipart file uploads,
 * single-stream downloads, and downloads split into byte ranges that are fetched in parallel. The
 * instance settings (encoding, method, timeouts and the header map params) are copied onto each
 * connection by setRequestHeaderParams or setDownloadHeaderParams. login writes the server's
 * session cookie into params, so later calls send it as a Cookie header. multiThreadDownload sizes
 * a .tmp file and submits one HttpDownloadJob per range to a pool. It then blocks until the last
 * job interrupts it, checks the shared byte count size against Content-Length and renames the
 * file. Public calls report errors as RuntimeException, while errors inside jobs are printed and
 * passed to the optional ExceptionHandler.
 */
package com.lanmelin.http.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds mutable per-instance settings plus the state of one running multiThreadDownload (executor,
 * size, completeNumber), which that call resets in its finally block. LOCK and FILE_LOCK are
 * static, so jobs of every HttpClient instance contend on the same two monitors.
 */
public class HttpClient {
    /**
     * Default buffer size in bytes for upload, the two-argument download, copyFile and the
     * multiThreadDownload overloads that take no buffer argument. The three-argument download
     * still uses it for its read chunk.
     */
    private static int BUFFER_SIZE = 5096;
    /**
     * Monitor around the completion check at the end of HttpDownloadJob.run, so only one finishing
     * job at a time compares completeNumber with total.
     */
    private static final Object LOCK = new Object();
    private static final String TEMP_FILE_EXTENSION_NAME = ".tmp";
    /**
     * Monitor that serialises the size += bytes updates made by jobs. It is public, so outside
     * code can synchronise on it too.
     */
    public static final Object FILE_LOCK = new Object();
    /**
     * Charset for form bodies, multipart form fields and URL-encoding of values. Responses are
     * decoded with the platform default charset instead.
     */
    private String encoding = "UTF-8";
    /**
     * Applied to every connection, downloads included. setRequestMethod rejects method names
     * HttpURLConnection does not know with a ProtocolException, which surfaces wrapped in a
     * RuntimeException.
     */
    private String requestMethod = "POST";
    /**
     * Milliseconds, passed to setConnectTimeout. In a job, a connect timeout raises
     * SocketTimeoutException and so takes the timeout retry path.
     */
    private int connTimeout = 15000;
    /**
     * Milliseconds allowed for each blocking read, not for the whole transfer. Under the standard
     * HttpURLConnection contract, 0 means wait indefinitely.
     */
    private int readTimeout = 15000;
    /**
     * Header map copied onto every request. setHeaderParams stores the caller's map itself, so
     * login's removal of Cookie and setSessionId's put change that same map.
     */
    private Map<String, String> params = null;
    private ExceptionHandler handler = null;
    /**
     * Starts at 1 and is raised by each finishing job that sees it below total. The job that finds
     * it equal to total interrupts the waiting caller. With total 3, the first two finishers move
     * it 1→2→3, and the third one interrupts. multiThreadDownload resets it to 1 in its finally
     * block.
     */
    private volatile int completeNumber = 1;// 计数标记
    /**
     * Bound for HttpDownloadJob.reconnection, which starts at 1 and is raised before each retry
     * while it stays below this value. The default 5 therefore allows four retries per job,
     * counted across all of that job's nested calls.
     */
    private int maxreconnection = 5; // 文件下载失败时，最大重连接次数
    /**
     * Sum of bytes written by all jobs of the current multiThreadDownload. It is compared with
     * Content-Length before the rename and reset to 0 in that call's finally block.
     */
    private volatile long size = 0;//文件已下载的总大小
    /**
     * Created lazily on the first multiThreadDownload with threadNum threads, then shut down and
     * cleared in that call's finally block. Each call therefore normally builds a fresh pool sized
     * by its own threadNum.
     */
    private volatile ExecutorService executor = null;
    /**
     * Compared in HttpDownloadJob.run against a job's range length end_point - start_point.
     */
    private static final int DEFAULT_FILE_BLOCK_LIMIT = 500 * 1024 * 1024; // 单个下载任务一次请求的最大块大小

    /**
     * 导入证书
     *
     * @param dir         证书存放路径，如：/config/xxx.keystore
     * @param keyPassword 证书密码
     */
    public void importCertificate(String dir, String keyPassword) {
        // These are JVM-wide system properties, so they affect every connection in the process
        // that relies on the default trust store settings. The default SSL context reads them when
        // it is first created, so this must run before the first HTTPS connection.
        System.setProperty("javax.net.ssl.trustStore", dir);
        System.setProperty("javax.net.ssl.trustStorePassword", keyPassword);
    }

    /**
     * 设置编码格式，默认为UTF-8
     *
     * @param encoding
     */
    public void setEncoding(String encoding) {
        // Used by login, request and upload. An unknown charset name shows up only later, as an
        // UnsupportedEncodingException wrapped in a RuntimeException.
        this.encoding = encoding;
    }

    /**
     * 设置请求方式，默认为POST
     *
     * @param requestMethod
     */
    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * 设置请求超时时间，默认为15s
     *
     * @param connTimeout
     */
    public void setConnTimeout(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    /**
     * 设置读取超时时间，默认为15s
     *
     * @param readTimeout
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * 设置头参数
     *
     * @param params
     */
    public void setHeaderParams(Map<String, String> params) {
        // Keeps the caller's map by reference, so later edits to it by either side show in the
        // next request. A null map means no custom headers until login creates one.
        this.params = params;
    }

    /**
     * 设置异常处理器，多线程下载任务出现异常时使用
     * 请注意，当handler被两个及以上的线程使用时，需实现其线程安全机制
     */
    public void setExceptionHandler(ExceptionHandler handler) {
        // Jobs call the handler from pool threads, possibly several at once.
        this.handler = handler;
    }

    /**
     * 设置最大重连接次数
     *
     * @param maxresetnumber
     */
    public void setMaxresenumber(int maxresetnumber) {
        // See maxreconnection: a value of 1 or less allows no retries at all.
        this.maxreconnection = maxresetnumber;
    }

    /**
     * http登陆请求 当访问的web服务中使用了session或cookie时
     * 若登陆系统时使用了login方法的，cookie或session值会在login方法中自动添加
     * 到后续的请求中，不需要手动设置这些参数
     *
     * @param url
     * @param params
     * @return
     */
    public String login(String url, Map<String, String> params) {
        // Posts params as a form body, reads the response and then captures the session cookie.
        // The body lines are joined with their line breaks removed, so a two-line reply "a\nb"
        // comes back as "ab".
        StringBuffer content = new StringBuffer(50);
        URL httpurl = null;
        OutputStreamWriter wout = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            if (this.params != null) {
                // Any stored Cookie is dropped before the headers are copied, so the login request
                // itself goes out without one. setSessionId then stores whatever Set-Cookie the
                // reply carries.
                this.params.remove("Cookie"); //防止使用错误的cookie或session通过登陆验证
            }
            // Headers, method and doOutput must be set before getOutputStream or getInputStream
            // opens the connection, because HttpURLConnection refuses these changes afterwards.
            this.setRequestHeaderParams(connection);
            if (params != null) {
                // The form string ends with a trailing '&', e.g. "user=a&pwd=b&".
                String paramstr = this.requestParameters(params);
                // The body is encoded with encoding, unlike the response, which is decoded with
                // the platform default charset.
                wout = new OutputStreamWriter(connection.getOutputStream(),
                        encoding);
                wout.write(paramstr);
                wout.flush();
            }
            // getInputStream sends the request if needed. For an HTTP status of 400 or above it
            // throws an IOException, which the catch below wraps.
            if (connection.getInputStream() == null) {
                throw new RuntimeException("http request failure!");
            }
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String tmp = null;
            while ((tmp = reader.readLine()) != null) {
                content.append(tmp);
            }
            // Reached only after the whole body was read. A failure earlier leaves params without
            // any Cookie entry, since it was removed above.
            this.setSessionId(connection);
        } catch (IOException ex) {
            // Callers see only unchecked exceptions: IOExceptions and other checked ones are
            // wrapped, while RuntimeExceptions pass through unchanged.
            throw new RuntimeException(ex);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            // Closes the writer, then the reader, then disconnects. A failing close throws a
            // RuntimeException that replaces any exception already leaving the try block.
            try {
                if (wout != null) {
                    wout.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        return content.toString();
    }

    /**
     * http普通请求 当访问的web服务中使用了session或cookie时
     * 若登陆系统时使用了login方法的，cookie或session值会在login方法中自动添加
     * 到后续的请求中，不需要手动设置这些参数
     *
     * @param url
     * @param params
     * @return
     */
    public String request(String url, Map<String, String> params) {
        // Same exchange as login but without touching cookies. Whatever Cookie sits in params is
        // sent as a header, and the reply is returned with line breaks removed.
        StringBuffer content = new StringBuffer(50);
        URL httpurl = null;
        OutputStreamWriter wout = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            this.setRequestHeaderParams(connection);
            // A null params sends no body at all; the request still uses requestMethod.
            if (params != null) {
                String paramstr = this.requestParameters(params);
                wout = new OutputStreamWriter(connection.getOutputStream(),
                        encoding);
                wout.write(paramstr);
                wout.flush();
            }
            if (connection.getInputStream() == null) {
                throw new RuntimeException("http request failure!");
            }
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            String tmp = null;
            while ((tmp = reader.readLine()) != null) {
                content.append(tmp);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (wout != null) {
                    wout.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
        return content.toString();
    }

    /**
     * 文件上传，文件上传参数名称为uploadFile
     *
     * @param url
     * @param uploadFile    上传的文件
     * @return
     */
    public String upload(String url, File uploadFile) {
        // With no params, the part name is uploadFile and no other form fields are sent.
        return this.upload(url, null, uploadFile);
    }

    /**
     * 文件上传 http_upload_fileObjName=>指定文件上传参数名称,默认uploadFile 可以通过params参数来指定
     *
     * @param url
     * @param params
     * @param uploadFile    上传的文件
     * @return
     */
    public String upload(String url, Map<String, String> params, File uploadFile) {
        // Builds one multipart/form-data body: a part for each params entry, then the file part
        // header, the raw file bytes and the closing delimiter. It returns the response text with
        // line breaks removed.
        StringBuffer content = new StringBuffer();
        HttpURLConnection connection = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        BufferedReader reader = null;
        URL httpurl = null;
        try {
            httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            // The name key is itself a params entry, so uploadParameters also sends it as an
            // ordinary form field.
            String name = params != null ? params.get("http_upload_fileObjName") : null;
            this.setRequestHeaderParams(connection);
            // The same fixed boundary is used for every upload, in the Content-Type header and in
            // each part delimiter.
            String BOUNDARY = "---------------------------7d4a6d158c9"; // 定义数据分隔线
            StringBuffer buffer = new StringBuffer();
            // A part delimiter is "--" plus the boundary, and the closing delimiter in end_data adds a
            // trailing "--". The Content-Type header carries the bare boundary.
            buffer.append("--"); // 必须多两道线
            buffer.append(BOUNDARY);
            buffer.append("\r\n");
            // A missing or empty name falls back to the part name uploadFile. The filename in the
            // header is the last segment of uploadFile's path.
            if (name != null && (!name.equals(""))) {
                buffer.append("Content-Disposition: form-data; name=\"" + name
                        + "\"; filename=\"" + uploadFile.getName() + "\"\r\n");
            } else {
                buffer.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\""
                        + uploadFile.getName() + "\"\r\n");
            }
            buffer.append("Content-Type: application/octet-stream\r\n\r\n");
            // Header text and the file name are encoded with the platform default charset, not
            // encoding; the form fields before them are encoded with encoding.
            byte[] data = buffer.toString().getBytes();
            // Starts with CRLF so that the file bytes end before the delimiter line.
            byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();// 定义最后数据分隔线
            // Must be set before getOutputStream opens the connection.
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);
            out = new DataOutputStream(new BufferedOutputStream(
                    connection.getOutputStream(), BUFFER_SIZE));
            if (params != null) {
                // Form fields go first, encoded with encoding.
                out.write(this.uploadParameters(BOUNDARY, params).getBytes(encoding));
                out.flush();
            }
            out.write(data);
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(uploadFile), BUFFER_SIZE));
            int bytes = 0;
            // A local counter that hides the size field. It only feeds the log line below and
            // leaves the multi-thread download total untouched.
            int size = 0;
            byte[] chunk = new byte[BUFFER_SIZE];
            // Copies the file in chunks of at most BUFFER_SIZE bytes. An empty file writes no
            // bytes between the part header and end_data.
            while ((bytes = in.read(chunk)) != -1) {
                size += bytes;
                out.write(chunk, 0, bytes); // 文件正文部分
            }
            out.write(end_data); // 写上结尾标识
            out.flush();
            System.out.println("file size:" + size);
            content = new StringBuffer();
            String tmp = null;
            // The response is read only after the full body was flushed, and it is decoded with
            // the platform default charset.
            reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()));
            while ((tmp = reader.readLine()) != null) {
                content.append(tmp);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                // The connection is dropped before the streams close, and a close failure replaces
                // any exception already in flight.
                if (connection != null) {
                    connection.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return content.toString();
    }

    /**
     * http 下载打包的文件及单独下载一个文件，多线程下载时需要使用到 注意多线程下载时，不能使该方法
     *
     * @param url
     * @param downloadpath 下载文件保存的路径
     * @return
     */
    public String download(String url, String downloadpath) {
        // Fetches the body of url as one stream into downloadpath, under the name taken from
        // Content-Disposition, and returns the saved path. No request body is sent, since
        // setDownloadHeaderParams leaves doOutput off. FileOutputStream truncates an existing file
        // of that name.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpURLConnection connection = null;
        String downloadFile = null;
        URL httpurl = null;
        try {
            httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            this.setDownloadHeaderParams(connection);
            // Double quotes count as single ones, so filename='a.zip' and filename="a.zip" both
            // yield the text between the first and last quote. Without a quote, the whole header
            // value becomes the file name. A response with no Content-Disposition fails here as a
            // RuntimeException.
            String fileName = connection.getHeaderField("Content-Disposition").replace('"', '\'');
            // With only one quote, lastIndexOf returns that same index, so the end precedes the
            // start and substring throws StringIndexOutOfBoundsException.
            int index = fileName.indexOf("'");
            if (index != -1) {
                fileName = fileName.substring(index + 1,
                        fileName.lastIndexOf("'"));
            }
            // A name whose canonical path leaves downloadpath, such as ../x, fails here with an
            // IOException before any file is written.
            File doawnloadFile = resolveInDirectory(downloadpath, fileName);
            bis = new BufferedInputStream(connection.getInputStream(),
                    BUFFER_SIZE);
            bos = new BufferedOutputStream(
                    new FileOutputStream(doawnloadFile), BUFFER_SIZE);
            int bytes = -1;
            byte[] buffer = new byte[BUFFER_SIZE];
            // The copy ends when the server closes the stream, and no length check against
            // Content-Length is made.
            while ((bytes = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, bytes);
            }
            // Set only after the whole stream was copied. On failure an exception is thrown
            // instead, and the partly written file stays on disk.
            downloadFile = doawnloadFile.getPath();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                // bos.close flushes the last buffered bytes, so the file is complete only once
                // this finally block has run.
                if (connection != null) {
                    connection.disconnect();
                }
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return downloadFile;
    }

    /**
     * http 下载打包的文件及单独下载一个文件，多线程下载时需要使用到 注意多线程下载时，不能使该方法
     *
     * @param url
     * @param downloadpath 下载文件保存的路径
     * @param buffer       下载文件的缓存大小
     * @return
     */
    public String download(String url, String downloadpath, int buffer) {
        // Same as the two-argument download, except that buffer sets the capacity of both buffered
        // streams. BufferedInputStream rejects a size of 0 or less with IllegalArgumentException.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        HttpURLConnection connection = null;
        String downloadFile = null;
        URL httpurl = null;
        try {
            httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            this.setDownloadHeaderParams(connection);
            String fileName = connection.getHeaderField("Content-Disposition").replace('"', '\'');
            int index = fileName.indexOf("'");
            if (index != -1) {
                fileName = fileName.substring(index + 1,
                        fileName.lastIndexOf("'"));
            }
            File doawnloadFile = resolveInDirectory(downloadpath, fileName);
            bis = new BufferedInputStream(connection.getInputStream(), buffer);
            bos = new BufferedOutputStream(
                    new FileOutputStream(doawnloadFile), buffer);
            int bytes = -1;
            // The read chunk stays at BUFFER_SIZE, independent of buffer.
            byte[] b = new byte[BUFFER_SIZE];
            while ((bytes = bis.read(b)) != -1) {
                bos.write(b, 0, bytes);
            }
            downloadFile = doawnloadFile.getPath();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return downloadFile;
    }

    /**
     * 通过多线程下载文件，不能实现断点续传功能，只能实现全新下载
     *
     * @param url
     * @param downloadpath
     * @return
     */
    public String multiThreadDownload(String url, String downloadpath) {
        try {
            // Uses three jobs and BUFFER_SIZE for each job's stream buffer and read chunk.
            return this.multiThreadDownload(url, downloadpath, 3, BUFFER_SIZE);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 通过多线程下载文件，使用threadNum个线程下载文件，不能实现断点续传功能，只能实现全新下载
     *
     * @param url
     * @param downloadpath
     * @param threadNum 开启的线程数量
     * @return
     */
    public String multiThreadDownload(String url, String downloadpath,
                                      int threadNum) {
        try {
            // Delegates with BUFFER_SIZE. The catch blocks rewrap only checked exceptions, so
            // RuntimeExceptions from the four-argument overload reach the caller unchanged.
            return this.multiThreadDownload(url, downloadpath, threadNum,
                    BUFFER_SIZE);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 通过多线程下载文件，使用threadNum个线程下载文件，不能实现断点续传功能，只能实现全新下载
     * 获取不到文件长度时返回null
     *
     * @param url
     * @param downloadpath
     * @param threadNum 开启的线程数量
     * @param buffer
     * @return
     */
    public String multiThreadDownload(String url, String downloadpath,
                                      int threadNum, int buffer) {
        // Runs a whole parallel download on the calling thread. The steps are a probe request for
        // name and length, a pre-sized .tmp file, one HttpDownloadJob per range and a wait in
        // join, followed by a size check and rename in the InterruptedException branch. It returns
        // the final path, or null when the response has no usable Content-Length; in that case no
        // job is started and no file is created.
        HttpURLConnection connection = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File doawnloadFile = null;
        String os = null;
        String downloadFile = null;
        RandomAccessFile raf = null;
        long length = -1;
        try {
            // Double-checked creation on the volatile field. The pool size comes from this call's
            // threadNum only when no pool exists yet.
            if (executor == null) {
                synchronized (this) {
                    if (executor == null) {
                        executor = Executors.newFixedThreadPool(threadNum);
                    }
                }
            }
            // Read once here for the rename step in the InterruptedException branch.
            os = System.getProperty("os.name");
            URL httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            this.setDownloadHeaderParams(connection);
            // Name extraction takes the text between the first and last single quote, else between
            // the first and last double quote, else everything after the first '='. attachment;
            // filename=a.zip yields a.zip, and a value with none of these characters is used
            // whole.
            String fileName = connection.getHeaderField("Content-Disposition");
            if (fileName != null) {
                int index = fileName.indexOf("'");
                if (index != -1) {
                    fileName = fileName.substring(index + 1, fileName.lastIndexOf("'"));
                } else {
                    index = fileName.indexOf("\"");
                    if (index != -1) {
                        fileName = fileName.substring(index + 1, fileName.lastIndexOf("\""));
                    } else {
                        index = fileName.indexOf("=");
                        if (index != -1) {
                            fileName = fileName.substring(index + 1, fileName.length());
                        }
                    }
                }
                // The .tmp suffix marks the file as incomplete until the rename. The directory
                // check applies to the suffixed name.
                doawnloadFile = resolveInDirectory(downloadpath, fileName
                        + TEMP_FILE_EXTENSION_NAME);
            } else {
                // Without Content-Disposition there is no file name, so the call fails, reporting
                // the response code.
                throw new RuntimeException("can not get the filename:" + fileName + " url:" + url +
                        " reponse code:" + connection.getResponseCode());
            }
            String len = connection.getHeaderField("Content-Length");
            if (len != null && !len.trim().equals("")) {
                // A non-numeric value throws NumberFormatException, which the RuntimeException
                // branch passes on unchanged.
                length = Long.valueOf(len.trim());
                // The file is split into threadNum ranges, and the remainder goes to the last one.
                // Example: length 10 and threadNum 3 give blockLength 3 and remainder 1, so the ranges
                // are 0-3, 4-6 and 7-10. threadNum must be at least 1: newFixedThreadPool rejects
                // 0, and the division here would fail on 0.
                long blockLength = length / threadNum;
                long remainder = length % threadNum;
                boolean isSuccess = true;
                // Missing parent directories are made here. The result of mkdirs is not checked,
                // so a failure shows up only when the file is created or opened.
                if (!doawnloadFile.getParentFile().exists()) {
                    doawnloadFile.getParentFile().mkdirs();
                }
                if (!doawnloadFile.exists()) {
                    // An existing .tmp file from an earlier call is reused without this step,
                    // which leaves isSuccess true.
                    isSuccess = doawnloadFile.createNewFile();
                }
                raf = new RandomAccessFile(doawnloadFile, "rw");
                // setLength truncates or extends the file to exactly length, so each job can seek
                // to its own start and write in place. Bytes left from an earlier file remain
                // until a job overwrites them.
                raf.setLength(length); // 创建跟下载文件相同大小的文件
                raf.close();
                // The probe connection is closed and cleared before the jobs open their own
                // connections.
                connection.disconnect();
                connection = null;
                if (!isSuccess) {
                    throw new RuntimeException("create download file failed!:" + doawnloadFile.getName());
                }
                // Each job gets the caller's thread to interrupt, the shared file, its inclusive
                // range, and total = threadNum, which it needs for the completion count.
                for (int i = 0; i < threadNum; i++) {
                    if (i == 0) {
                        // Thread.currentThread() here is the caller of multiThreadDownload, which
                        // is the thread that joins below.
                        executor.execute(new HttpDownloadJob(Thread
                                .currentThread(), url, doawnloadFile, i * blockLength, (i + 1)
                                * blockLength, threadNum, buffer));
                    } else if (i + 1 < threadNum) {
                        executor.execute(new HttpDownloadJob(Thread
                                .currentThread(), url, doawnloadFile, i * blockLength + 1,
                                (i + 1) * blockLength, threadNum, buffer));
                    } else {
                        executor.execute(new HttpDownloadJob(Thread
                                .currentThread(), url, doawnloadFile, i * blockLength + 1,
                                (i + 1) * blockLength + remainder, threadNum, buffer));
                    }
                }
                // Blocks this thread until it is interrupted. The last HttpDownloadJob to finish
                // interrupts it in its finally block, and the InterruptedException branch then checks the size
                // and renames the file. If no job reaches that point, this call does not return.
                Thread.currentThread().join();
            }
        } catch (IOException ex) {
            // Adds the url to IOExceptions raised by the probe, file creation or sizing.
            throw new RuntimeException("url:" + url, ex);
        } catch (InterruptedException ex) {
            // 所有下载任务结束后会中断当前线程，此时校验文件大小并去掉临时文件扩展名
            try {
                // The target name is the .tmp name with its last .tmp removed, in the same
                // directory, so a.zip.tmp becomes a.zip.
                File newFile = null;
                if (os.toLowerCase().equals("windows")) {
                    newFile = new File(doawnloadFile.getParent() + "\\" + doawnloadFile.getName().
                            substring(0, doawnloadFile.getName().lastIndexOf(TEMP_FILE_EXTENSION_NAME)));
                } else {
                    newFile = new File(doawnloadFile.getParent() + "/" + doawnloadFile.getName().
                            substring(0, doawnloadFile.getName().lastIndexOf(TEMP_FILE_EXTENSION_NAME)));
                }
                // size holds every byte the jobs wrote, counted per read, so a match means only
                // that the byte count equals Content-Length. An existing target is deleted before
                // the rename.
                if (size == length) {
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    doawnloadFile.renameTo(newFile);
                    downloadFile = newFile.getPath();
                } else {
                    // Thrown inside the inner try, so the catch below wraps it once more.
                    throw new RuntimeException("file download failed:url" + url + " file size:" +
                            length + " download file size:" + size);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                // Runs on every exit, including the one through the interrupt. The pool is shut
                // down, which lets already submitted jobs finish. size and completeNumber are
                // reset so the instance can start another download.
                if (connection != null) {
                    connection.disconnect();
                }
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (raf != null) {
                    raf.close();
                }
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                size = 0;
                completeNumber = 1;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return downloadFile;
    }

    /**
     * 通过多线程下载文件，使用threadNum个线程下载文件，不能实现断点续传功能，只能实现全新下载
     * 下载的文件以fileName保存，获取不到文件长度时返回null
     *
     * @param url
     * @param downloadpath
     * @param fileName
     * @param threadNum
     * @param buffer
     * @return
     */
    public String multiThreadDownload(String url, String downloadpath,
                                      String fileName, int threadNum, int buffer) {
        // Same flow as the four-argument overload, but the file is saved as fileName inside
        // downloadpath. The response must still carry a Content-Disposition header, even though
        // its value is not used.
        HttpURLConnection connection = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File doawnloadFile = null;
        String os = null;
        String downloadFile = null;
        RandomAccessFile raf = null;
        long length = -1;
        try {
            if (executor == null) {
                synchronized (this) {
                    if (executor == null) {
                        executor = Executors.newFixedThreadPool(threadNum);
                    }
                }
            }
            os = System.getProperty("os.name");
            URL httpurl = new URL(url);
            connection = (HttpURLConnection) httpurl.openConnection();
            this.setDownloadHeaderParams(connection);
            String disposition = connection.getHeaderField("Content-Disposition");
            if (disposition != null) {
                // The path is built directly from downloadpath and fileName, plus the .tmp suffix.
                doawnloadFile = new File(downloadpath + "/" + fileName
                        + TEMP_FILE_EXTENSION_NAME);
            } else {
                throw new RuntimeException("can not get the filename:" + disposition + " url:" + url +
                        " reponse code:" + connection.getResponseCode());
            }
            String len = connection.getHeaderField("Content-Length");
            if (len != null && !len.trim().equals("")) {
                length = Long.valueOf(len.trim());
                long blockLength = length / threadNum;
                long remainder = length % threadNum;
                boolean isSuccess = true;
                if (!doawnloadFile.getParentFile().exists()) {
                    doawnloadFile.getParentFile().mkdirs();
                }
                if (!doawnloadFile.exists()) {
                    isSuccess = doawnloadFile.createNewFile();
                }
                raf = new RandomAccessFile(doawnloadFile, "rw");
                raf.setLength(length); // 创建跟下载文件相同大小的文件
                raf.close();
                connection.disconnect();
                connection = null;
                if (!isSuccess) {
                    throw new RuntimeException("create download file failed!:" + doawnloadFile.getName());
                }
                for (int i = 0; i < threadNum; i++) {
                    if (i == 0) {
                        executor.execute(new HttpDownloadJob(Thread
                                .currentThread(), url, doawnloadFile, i * blockLength, (i + 1)
                                * blockLength, threadNum, buffer));
                    } else if (i + 1 < threadNum) {
                        executor.execute(new HttpDownloadJob(Thread
                                .currentThread(), url, doawnloadFile, i * blockLength + 1,
                                (i + 1) * blockLength, threadNum, buffer));
                    } else {
                        executor.execute(new HttpDownloadJob(Thread
                                .currentThread(), url, doawnloadFile, i * blockLength + 1,
                                (i + 1) * blockLength + remainder, threadNum, buffer));
                    }
                }
                Thread.currentThread().join();
            }
        } catch (IOException ex) {
            throw new RuntimeException("url:" + url, ex);
        } catch (InterruptedException ex) {
            // 所有下载任务结束后会中断当前线程，此时校验文件大小并去掉临时文件扩展名
            try {
                File newFile = null;
                if (os.toLowerCase().equals("windows")) {
                    newFile = new File(doawnloadFile.getParent() + "\\" + doawnloadFile.getName().
                            substring(0, doawnloadFile.getName().lastIndexOf(TEMP_FILE_EXTENSION_NAME)));
                } else {
                    newFile = new File(doawnloadFile.getParent() + "/" + doawnloadFile.getName().
                            substring(0, doawnloadFile.getName().lastIndexOf(TEMP_FILE_EXTENSION_NAME)));
                }
                if (size == length) {
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    doawnloadFile.renameTo(newFile);
                    downloadFile = newFile.getPath();
                } else {
                    throw new RuntimeException("file download failed:url" + url + " file size:" +
                            length + " download file size:" + size);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (connection != null) {
                    connection.disconnect();
                }
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (raf != null) {
                    raf.close();
                }
                if (executor != null) {
                    executor.shutdown();
                    executor = null;
                }
                size = 0;
                completeNumber = 1;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        return downloadFile;
    }

    /**
     * 将参数params封装成字符型(xxx=xxx&xxx2=xxx2...)
     *
     * @param params
     * @return
     */
    private String requestParameters(Map<String, String> params) {
        // Produces key=value pairs joined by '&', with a trailing '&': {a=1, b=x y} gives
        // a=1&b=x+y& in the map's iteration order. Only values are URL-encoded with encoding; keys
        // are appended as given.
        StringBuffer paramstr = new StringBuffer(50);
        String key = null;
        try {
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                key = iterator.next();
                paramstr.append(key + "=").append(
                        URLEncoder.encode(params.get(key), encoding)).append(
                        "&");
            }
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        } catch (NullPointerException ex) {
            // key holds the entry being encoded, so a null value is reported with its key, e.g.
            // "param a is null:". A null params map also lands here, with key null.
            throw new RuntimeException("param " + key + " is null:", ex);
        }
        return paramstr.toString();
    }

    /**
     * 将参数params封装成multipart/form-data格式的表单字段
     *
     * @param params
     * @return
     */
    private String uploadParameters(String BOUNDARY, Map<String, String> params) {
        // Returns one text part per entry. Values are neither escaped nor encoded here; the caller
        // turns the string into bytes with encoding.
        StringBuffer paramstr = new StringBuffer(50);
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each field is written as the delimiter, a Content-Disposition line, a blank
            // line, the value as given, then CRLF.
            paramstr.append("--");
            paramstr.append(BOUNDARY);
            paramstr.append("\r\n");
            paramstr.append("Content-Disposition: form-data; name=\""
                    + key + "\"" + "\r\n\r\n");
            paramstr.append(params.get(key));
            paramstr.append("\r\n");
        }
        return paramstr.toString();
    }

    /**
     * 从响应头Set-Cookie中取出会话标识，保存到请求头参数Cookie中，后续请求时自动带上
     *
     * @param connection
     */
    private void setSessionId(HttpURLConnection connection) {
        // Keeps only the cookie pair before the first ';', so sid=abc; Path=/ becomes sid=abc. A
        // value without ';' is kept whole.
        String session = null;
        String cookie = connection.getHeaderField("Set-Cookie");
        if (cookie != null) {
            int end = cookie.indexOf(";");
            session = end != -1 ? cookie.substring(0, end) : cookie;
        }
        // Without header params set, a map is made here to keep the session. When no
        // Set-Cookie arrives, Cookie is stored as null.
        if (this.params == null) {
            this.params = new HashMap<String, String>();
        }
        // Overwrites any earlier Cookie, so each login replaces the session that later calls send.
        this.params.put("Cookie", session); // 保存SessionId
    }

    /**
     * 获取sessionId
     *
     * @return
     */
    public String getSessionId() {
        // Returns the stored name=value pair, or null before any login or when the last login got
        // no Set-Cookie.
        return this.params != null ? this.params.get("Cookie") : null;
    }

    /**
     * 设置请求头页参数，包括sessionId
     *
     * @param connection
     */
    private void setRequestHeaderParams(HttpURLConnection connection) {
        // Copies every params entry as a request header and turns on doOutput so login, request
        // and upload can write a body. It then applies the method, the timeouts and no caching.
        try {
            if (this.params != null) {
                Iterator<String> iterator = this.params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    connection.setRequestProperty(key, this.params.get(key));
                }
            }
            connection.setDoOutput(true);
            connection.setRequestMethod(requestMethod);
            connection.setUseCaches(false);
            connection.setConnectTimeout(connTimeout);
            connection.setReadTimeout(readTimeout);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * 设置文件下载头参数，包括sessionId
     *
     * @param connection
     */
    private void setDownloadHeaderParams(HttpURLConnection connection) {
        // Like setRequestHeaderParams but leaves doOutput off, so downloads and jobs send no body.
        // HttpDownloadJob also uses it for each Range request.
        try {
            if (this.params != null) {
                Iterator<String> iterator = this.params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    connection.setRequestProperty(key, this.params.get(key));
                }
            }
            connection.setRequestMethod(requestMethod);
            connection.setUseCaches(false);
            connection.setConnectTimeout(connTimeout);
            connection.setReadTimeout(readTimeout);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * http 多线程下载
     */
    class HttpDownloadJob implements Runnable {
        /**
         * The thread blocked in join inside multiThreadDownload, which the last finishing job
         * interrupts.
         */
        private Thread downloadControlThread = null;
        private String url = null;
        private File file = null;
        /**
         * start_point and end_point are sent as an inclusive Range, bytes=start-end.
         */
        private long start_point = -1; // 文件下载开始位置
        private long end_point = -1; // 文件下载结束位置
        private int buffer = -1; // 缓存大小
        /**
         * Number of jobs in the download. The job that finds completeNumber at this value ends the
         * caller's wait.
         */
        private int total = 0; // 下载总任务分割成total个子任务
        /**
         * A field, so nested download calls share it and the retry budget covers the whole job.
         */
        private int reconnection = 1; // 标记文件下载失败时文件重连接次数，小于maxreconnection时重连接

        public HttpDownloadJob(Thread downloadControlThread, String url, File file,
                               long start_point, long end_point, int total, int buffer) {
            this.file = file;
            this.start_point = start_point;
            this.end_point = end_point;
            this.buffer = buffer;
            this.total = total;
            this.url = url;
            this.downloadControlThread = downloadControlThread;
        }

        @Override
        public void run() {
            // Fetches the job's range and reports any failure to the handler. In its finally block
            // it updates the shared completion count so the waiting caller can be woken.
            BufferedInputStream bis = null;
            HttpURLConnection connection = null;
            RandomAccessFile raf = null;
            try {
                URL httpurl = new URL(url);
                long len = end_point - start_point;
                // Used only by the multi-request branch; download opens its own file handle.
                raf = new RandomAccessFile(file, "rw");
                // A range longer than DEFAULT_FILE_BLOCK_LIMIT (524,288,000 bytes) is fetched in
                // several Range requests on one RandomAccessFile, each read counted in size.
                // Shorter ranges go through download(), which also handles retries.
                if (len <= DEFAULT_FILE_BLOCK_LIMIT) {
                    // The boolean result is not checked. A range that could not be fetched shows
                    // up only as missing bytes in size, which the caller's final size check
                    // reports.
                    download(url, file, start_point, end_point, buffer);
                } else {
                    // Example: len 1,200,000,000 gives n 2 and remainder 151,424,000. The first
                    // request ends at iStart + 524,287,999 (Range ends are inclusive) and the next
                    // starts at iStart + 524,288,000. The last one also takes the remainder, so
                    // it ends at end_point.
                    long n = len / DEFAULT_FILE_BLOCK_LIMIT;
                    long remainder = len % DEFAULT_FILE_BLOCK_LIMIT;
                    long iStart = start_point;
                    long iEnd = end_point;
                    // iStart moves to iEnd after each request, so each new Range starts where the
                    // previous one stopped.
                    for (int i = 0; i < n; i++) {
                        connection = (HttpURLConnection) httpurl.openConnection();
                        setDownloadHeaderParams(connection);
                        connection.setAllowUserInteraction(true);
                        if (i + 1 < n) {
                            if (i == 0) {
                                iStart = start_point;
                            }
                            iEnd = iStart + DEFAULT_FILE_BLOCK_LIMIT;
                            connection.setRequestProperty("Range", "bytes=" + iStart + "-" + (iEnd - 1));
                        } else {
                            iEnd = iStart + remainder + DEFAULT_FILE_BLOCK_LIMIT;
                            connection.setRequestProperty("Range", "bytes=" + iStart + "-" + iEnd);
                        }
                        bis = new BufferedInputStream(connection
                                .getInputStream(), buffer);
                        byte[] b = new byte[buffer];
                        int bytes = -1;
                        // Seeks to the start of this request's part before writing its bytes.
                        raf.seek(iStart);
                        while ((bytes = bis.read(b)) != -1) {
                            raf.write(b, 0, bytes);
                            synchronized (FILE_LOCK) {
                                size += bytes;
                            }
                        }
                        // Each part uses its own connection, dropped and cleared once its stream
                        // is read so that the finally block does not handle it again.
                        connection.disconnect();
                        connection = null;
                        bis.close();
                        bis = null;
                        iStart = iEnd;
                    }
                }
            } catch (IOException ex) {
                // Failures are printed and handed to the handler but not rethrown, so the finally
                // block still counts this job as done.
                ex.printStackTrace();
                if (handler != null) {
                    handler.handleException(ex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (handler != null) {
                    handler.handleException(ex);
                }
            } finally {
                try {
                    if (url != null) {
                        url = null;
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (file != null) {
                        file = null;
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    // The check and the increment happen under LOCK, so two jobs finishing
                    // together cannot both see the same count. computeCompleteNumber also locks
                    // the client instance while it adds one.
                    synchronized (LOCK) {
                        if (completeNumber < total) {
                            computeCompleteNumber();
                        } else {
                            downloadControlThread.interrupt(); //当所有线程计数到total后，将下载线程唤醒，下载任务就此结束
                            downloadControlThread = null;
                        }
                    }
                } catch (IOException ex) {
                    // Close failures go to the handler instead of escaping to the pool thread.
                    if (handler != null) {
                        handler.handleException(ex);
                    }
                }
            }
        }

        /**
         * 下载文件
         *
         * @param url
         * @param file
         * @param start_point
         * @param end_point
         * @param buffer
         * @return
         */
        private boolean download(String url, File file, long start_point,
                                 long end_point, int buffer) {
            // Fetches one inclusive range into file with a single Range request. It returns true
            // once a response delivers as many bytes as its Content-Length. A short read resumes
            // from where it stopped, and connect failures and timeouts retry with a 3-second pause
            // while reconnection stays below maxreconnection. Other errors are thrown.
            BufferedInputStream bis = null;
            HttpURLConnection connection = null;
            RandomAccessFile raf = null;
            long fileLength = 0;
            try {
                URL httpurl = new URL(url);
                raf = new RandomAccessFile(file, "rw");
                connection = (HttpURLConnection) httpurl.openConnection();
                setDownloadHeaderParams(connection);
                connection.setAllowUserInteraction(true);
                // The inclusive range, e.g. bytes=0-3 for start_point 0 and end_point 3.
                connection.setRequestProperty("Range", "bytes=" + start_point
                        + "-" + end_point);
                bis = new BufferedInputStream(connection.getInputStream(),
                        buffer);
                // Content-Length here is the size of the part returned, and the byte count below
                // is checked against it. Without it the range counts as failed.
                String len = connection.getHeaderField("Content-Length");
                if (len != null && !len.trim().equals("")) {
                    long length = Long.valueOf(len.trim());
                    byte[] b = new byte[buffer];
                    int bytes = -1;
                    // Writing starts at start_point in the pre-sized file.
                    raf.seek(start_point);
                    while ((bytes = bis.read(b)) != -1) {
                        raf.write(b, 0, bytes);
                        fileLength = fileLength + bytes; // 计算文件已经下载的大小
                        // Jobs run on pool threads and all add to the shared volatile size. += on a
                        // volatile is not atomic, so updates are serialised on FILE_LOCK. Counted
                        // per read, so bytes read before a timeout count too.
                        synchronized (FILE_LOCK) {
                            size += bytes; //对size的更新，即对文件已经下载的大小的更新
                        }
                    }
                    if (length == fileLength) {
                        return true;
                    } else {
                        // Resumes after a short read. Example: start_point 100 with 50 bytes
                        // received resumes the Range at 150. The recursion repeats until one
                        // response delivers all the bytes its Content-Length announced.
                        start_point = start_point + fileLength;
                        // The nested call runs while this connection and file handle are still
                        // open. They are closed in the finally block once it returns.
                        if (download(url, file, start_point, end_point, buffer)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                } else { //获取不到文件长度时下载失败
                    return false;
                }
            } catch (ConnectException ex) {
                // Retries the whole range with the same arguments, raising reconnection before
                // each try and pausing 3 seconds after each failed one. Once reconnection reaches
                // maxreconnection, it gives up and returns false.
                try {
                    while (true) {
                        if (reconnection < maxreconnection) {
                            reconnection += 1;
                        } else {
                            return false;
                        }
                        if (download(url, file, start_point, end_point, buffer)) {
                            break;
                        }
                        synchronized (this) {
                            // wait on the job's own monitor serves here as a timed pause between
                            // attempts.
                            wait(3000);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    // Any exception from the retries is wrapped, including an InterruptedException
                    // from wait.
                    throw new RuntimeException(e);
                }
            } catch (SocketTimeoutException ex) {
                try {
                    while (true) {
                        if (reconnection < maxreconnection) {
                            reconnection += 1;
                        } else {
                            return false;
                        }
                        boolean isComplete = false;
                        // fileLength counts the bytes read before the timeout. If some arrived,
                        // the retry resumes from start_point + fileLength instead of
                        // refetching the range.
                        if (fileLength == 0) { //还没有开始下载文件时
                            isComplete = download(url, file, start_point, end_point,
                                    buffer);
                            if (isComplete) {
                                break;
                            }
                        } else { //已经下载了一部分
                            // For example, start_point 0 with 40 bytes read before the timeout
                            // retries from 40.
                            isComplete = download(url, file, start_point + fileLength,
                                    end_point, buffer);
                            if (isComplete) {
                                break;
                            }
                        }
                        synchronized (this) {
                            wait(3000);
                        }
                    }
                    return true;
                } catch (Exception e) {
                    // Prints the original timeout, while the exception from the retry is the one
                    // that gets wrapped.
                    ex.printStackTrace();
                    throw new RuntimeException(e);
                }
            } catch (Exception ex) {
                // Other failures, such as an IOException for an HTTP error status, are not
                // retried. run receives them wrapped and passes them to the handler.
                throw new RuntimeException(ex);
            } finally {
                try {
                    // Closes this attempt's connection, stream and file handle, whether it
                    // returned, retried or failed.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        }
    }

    /**
     * 在下载目录下定位文件，文件必须位于该目录之内
     *
     * @param directory
     * @param name
     * @return
     */
    private static File resolveInDirectory(String directory, String name) throws IOException {
        // Joins directory and name with '/' and accepts the file only if its canonical path lies
        // under the directory's canonical path. For directory /data/dl, a.zip and sub/a.zip pass,
        // while ../x resolves to /data/x and is rejected with an IOException. The file itself is
        // neither created nor checked for existence.
        File file = new File(directory + "/" + name);
        String base = new File(directory + "/").getCanonicalPath();
        // Canonical paths of directories other than the root end without a separator. Adding one
        // stops a sibling such as /data/dl2/x from passing the prefix test for /data/dl.
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("file name outside download path: " + name);
        }
        return file;
    }

    /**
     * 对进到run方法的线程数加1
     */
    private void computeCompleteNumber() {
        // Called while the job holds LOCK; this lock on the client instance also guards the
        // increment.
        synchronized (this) {
            this.completeNumber += 1;
        }
    }

    /**
     * 文件拷贝
     *
     * @param source
     * @param target
     */
    private void copyFile(final File source, final File target) {
        // Copies source into target byte for byte, creating or truncating target, and wraps every
        // failure in a RuntimeException.
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            in = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(source), BUFFER_SIZE)); // 建立读取数据文件流
            out = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(target), BUFFER_SIZE));// 建立写入数据文件流
            int idx = 0;
            byte[] b = new byte[BUFFER_SIZE];
            // Reads up to BUFFER_SIZE bytes at a time until end of file, so an empty source gives
            // an empty target.
            while ((idx = in.read(b)) != -1) {
                out.write(b, 0, idx);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * 输出http头里面的参数
     *
     * @param connection
     */
    private void printHeaderInfo(HttpURLConnection connection) {
        // Prints every value of every response header to standard output, one line each.
        // HttpURLConnection reports the status line under a null key.
        Map<String, List<String>> head = connection.getHeaderFields();
        Iterator<String> iterator = head.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<String> list = head.get(key);
            for (String str : list) {
                System.out.println("1key:" + key + " value:" + str);
            }
        }
    }
}
