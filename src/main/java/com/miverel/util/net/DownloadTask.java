/*
 * Runs one HTTP request on a worker thread and reports the outcome to a Handler as Messages tagged
 * with messageWhat. run() checks UserConfig for a user id; when it is empty, registerDevice()
 * posts a registration request, stores the returned id and patches it into postData before
 * download() runs. download() builds the request (raw postData, multipart fields and files,
 * optional proxy rewrite, Range resume) and streams the body into memory or into savePath +
 * ".temp", following 301/302 by recursion. run() then tries to gunzip the bytes, and
 * deliverResult() sends arg1 = 1 with the data or arg1 = -1 with errorCode, while progress
 * messages use arg1 = 0.
 */
package com.miverel.util.net;

import android.os.Handler;
import android.os.Message;

import com.miverel.sunshinereader.logo.RegisterProtocol;
import com.miverel.sunshinereader.logo.RegisterResult;
import com.miverel.user.UserConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/* 异步下载
 * 
 */

public final class DownloadTask implements Runnable{
	
	private boolean paused;	
	private String savePath;
	/**
	 * Turned on only by setSavePath; in file mode the body goes to disk and the delivered data is
	 * null.
	 */
	private boolean saveToFile;
	/**
	 * Recomputed by download() from whether the temp file already exists; it drives the Range
	 * header and the progress offset.
	 */
	private boolean resuming;
	private String baseUrl;
	private boolean useProxy;
	private Handler handler;
	/**
	 * Copied into the what of every Message this task sends, so the handler can tell this task's
	 * messages apart; it is 0 unless the caller sets it.
	 */
	int messageWhat;
	
	// 异步下载开始
	public DownloadTask(Handler handler, String url) {
		super();
		this.handler = handler;	
		this.url = url;
		method = "GET";
		saveToFile = false;
		cancelled = false;
		progressEnabled = 0;
		useProxy = false;
		paused = false;
	}
	/**
	 * Counts the bytes of savePath + ".temp" by reading it through in 1 KB chunks; any failure,
	 * including a missing file, yields 0. The result is the Range start and the progress start for
	 * a resumed download.
	 */
	private long getTempLength() {
		byte[] buffer = new byte[1024];

		long len = 0;
		try {
			File file = new File(savePath + ".temp");
			FileInputStream is = new FileInputStream(file);
			int count = 0;
			while ((count = is.read(buffer)) != -1) {
				len = len + count;
			}
			is.close();
		} catch (Exception e) {
			len = 0;
		}
		return len;
	}

	/**
	 * -1 means success and is reset by download(); 3 is a local file error, 0 a connection IO
	 * error, 1 an incomplete body, and 4 (set in run) a failed registration. deliverResult passes
	 * it as arg2.
	 */
	private int errorCode;
	private String boundaryPrefix = "--";
	private String lineEnd = "\r\n";
	private String multipartType = "multipart/form-data";
	private String charset = "UTF-8";

	/**
	 * A fresh random UUID per download(), used both in the Content-Type header and by
	 * writeFormFields/writeFiles, so it must be set before they run.
	 */
	private String boundary;

	byte[] postData;
	Map formFields;
	Map fileParams;

	int status = 0; // 0 - execute; 2 - complete
	
	
	String method;
	String url;
	
	boolean cancelled;
	/**
	 * Non-zero enables progress messages; the constructor sets 0.
	 */
	int progressEnabled;

	/**
	 * Builds every text part in one string: delimiter line, headers, blank line, value. The
	 * closing delimiter is not written here; writeFiles writes it.
	 */
	private void writeFormFields(OutputStream out, Map formFields) throws IOException {
		StringBuilder form = new StringBuilder();

		Set set = formFields.entrySet();
		Map.Entry entry;
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			entry = (Map.Entry) iterator.next();
			form.append(boundaryPrefix).append(boundary).append(lineEnd);
			form.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
					+ lineEnd);
			form.append("Content-Type: text/plain; charset=" + charset + lineEnd);
			form.append("Content-Transfer-Encoding: 8bit" + lineEnd);
			form.append(lineEnd);
			form.append(entry.getValue());
			form.append(lineEnd);
		}
		out.write(form.toString().getBytes());

	}

	/**
	 * On success sends arg1 = 1, arg2 = 0 and the bytes as obj, and also tries to read
	 * messType.cmd from the bytes as JSON. Any parse failure is swallowed, so non-JSON results are
	 * still delivered. On failure it sends arg1 = -1 and arg2 = errorCode with no obj.
	 */
	private void deliverResult(byte[] result) {
		status = 2;
		Message m = new Message();
		m.what = messageWhat;
		if (errorCode == -1) {
			m.arg1 = 1;
			m.arg2 = 0;
			m.obj = result;

			try {
				String text = new String(result);
				System.out.println("Temp.log.task.onPostExecute=" + text);
				JSONObject json = new JSONObject(text);
				JSONObject messType = json.getJSONObject("messType");
				JSONObject cmd = messType.getJSONObject("cmd");
				String name = cmd.getString("value");
				String key = cmd.getString("key");

				// Only the keys "inPeriod" and "default" are stored with setCateType; any other
				// key leaves the category type as it was.
				if (key.equals("inPeriod")) {
					UserConfig.setCateType(key);
				} else if (key.equals("default")) {
					UserConfig.setCateType(key);
				}

			} catch (Exception e) {
			}
		} else {
			m.arg1 = -1;
			m.arg2 = errorCode;
		}
		handler.sendMessage(m);
	}

	/**
	 * The obj is an int pair {bytes so far, total or -1}; arg1 = 0 marks it as progress rather
	 * than a result.
	 */
	private void reportProgress(int[] progress) {
		if (progressEnabled != 0) {
			Message m = new Message();
			m.what = messageWhat;
			m.arg1 = 0;
			m.obj = progress.clone(); // 工作线程会继续改写progress
			handler.sendMessage(m);
		}
	}

	/**
	 * Each entry maps the filename sent to a local path; entries whose file does not exist are
	 * skipped without error. Every part uses the field name "file", and after the loop the closing
	 * "--boundary--" line ends the multipart body.
	 */
	private void writeFiles(OutputStream out, Map fileParams) throws IOException {
		Set set = fileParams.entrySet();
		Map.Entry entry;
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			entry = (Map.Entry) iterator.next();

			File uploadFile = new File((String) entry.getValue());
			if (uploadFile.exists()) {
				out.write((boundaryPrefix + boundary
						+ lineEnd
						+ "Content-Disposition: form-data; name=\"file\"; filename=\""
						+ entry.getKey() + "\"" + lineEnd
						+ "Content-Type: application/octet-stream; charset=" + charset
						+ lineEnd + lineEnd).getBytes());

				// write file
				InputStream is = new FileInputStream((String) entry.getValue());
				try {
					byte[] buffer = new byte[20480];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					is.close();
				}
				out.write(lineEnd.getBytes());
			}
		}

		// write end
		byte[] endData = (boundaryPrefix + boundary + boundaryPrefix + lineEnd)
				.getBytes();
		out.write(endData);

	}

	/**
	 * Posts RegisterProtocol.buildRegisterRequest() to a fixed endpoint with the task's method,
	 * reads the whole body, tries to gunzip it (keeping the raw bytes if that fails) and parses
	 * it. Returns true only when the parse yields a non-null result.
	 */
	private boolean registerDevice() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpURLConnection urlConnection = null;

		try {
			URL u = null;
			if (useProxy) {
				u = new URL(toProxyUrl("http://android.ms.reader.example/mtk/serverx"));
			} else {
				u = new URL("http://android.ms.reader.example/mtk/serverx");
			}
			urlConnection = (HttpURLConnection) u.openConnection();
			urlConnection.setRequestMethod(method);
			urlConnection.setRequestProperty("Accept", "*/*");

			if (useProxy) {
				urlConnection.setRequestProperty("X-Online-Host", hostOf("http://android.ms.reader.example/mtk/serverx"));
			}

			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			urlConnection.getOutputStream().write(RegisterProtocol.buildRegisterRequest());

			// Cancellation is checked after the request is sent and before the response is read.
			if (cancelled) {
				return false;
			}

			InputStream in = urlConnection.getInputStream();

			int responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
				int total = urlConnection.getContentLength();
				int count = 0;
				byte[] buffer = new byte[10240];
				long current = 0;
				while ((count = in.read(buffer)) > 0) {
					if (cancelled) {
						return false;
					}
					current = current + count;
					out.write(buffer, 0, count);
				}
				// The body is accepted when the length is unknown (-1) or matches exactly; e.g.
				// Content-Length 500 with 480 bytes read falls through to return false.
				if (total == -1 || current == total) {
					byte[] result = out.toByteArray();
					in.close();
					out.close();
					urlConnection.disconnect();

					// unzip结果
					try {
						result = gunzip(result);
						System.out.println("Temp.log.unzip ok.");
					} catch (Exception e) {
						System.out.println("Temp.log.unzip error.");
					}

					// 更新配置信息
					RegisterResult deviceConfig = RegisterProtocol.parseRegisterResponse(new String(result));
					if (deviceConfig != null) {
						System.out.println("Temp.log.register ok");
						UserConfig.setUserId(deviceConfig.userId);
						UserConfig.setUserInfo(deviceConfig.userInfo);
						
						try {
							// Fills the empty user field in postData so the following download
							// carries the new id, e.g. "user":"" becomes "user":"<id>". If
							// postData is null, the exception is caught and registration still
							// counts as successful.
							postData = new String(postData).replace("\"user\":\"\"", "\"user\":\"" + deviceConfig.userId + "\"").getBytes();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return false;
	}
	
	/**
	 * Null input returns null; data that is not gzip throws IOException, which run() treats as
	 * uncompressed and delivers the raw bytes.
	 */
	private static byte[] gunzip(byte[] data) throws IOException {
		if (data != null) {
			ByteArrayInputStream streamReader = new ByteArrayInputStream(data);
			GZIPInputStream streamUnZipper = new GZIPInputStream(streamReader);
			byte[] buffer = new byte[1024];
			int nRead;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			//Stream - > DataOutputStream,DataOutputStream就有了writeInt(),writeFloat(),writeDouble()等方法
			DataOutputStream streamWriter =  new DataOutputStream(output);
			while ((nRead = streamUnZipper.read(buffer)) != -1) {
				streamWriter.write(buffer, 0, nRead);
			}
			byte[] result = output.toByteArray();
			streamWriter.close();
			output.close();
			streamUnZipper.close();
			streamReader.close();
			return result;
		}
		return null;
	}

	private static String hostOf(String url) {
		if (url.startsWith("http")) {
			int start = url.indexOf("//") + 2;
			int sep = url.indexOf("/", start);
			return sep < 0 ? url.substring(start) : url.substring(start, sep);
		}
		return "";
	}

	/**
	 * Returns the body in memory mode. It returns null in file mode, on cancel and on failure, and
	 * errorCode tells these cases apart.
	 */
	private byte[] download() {
		// A total of -1 means the size is unknown until the response headers arrive.
		int[] progressInfo = {0, -1};
		reportProgress(progressInfo);
		
		boundary = UUID.randomUUID().toString();

		errorCode = -1;

		// init output stream
		OutputStream out = null;
		if (saveToFile) {
			if (savePath != null && !savePath.equals("")) {
				try {
					File dir = new File(savePath.substring(0, savePath.lastIndexOf("/")));
					dir.mkdirs();
					// An existing temp file is taken as an earlier partial download, so the stream
					// appends to it.
					resuming = new File(savePath + ".temp").exists();
					if (resuming) {
						out = new FileOutputStream(savePath + ".temp", resuming);
					} else {
						out = new FileOutputStream(savePath + ".temp");
					}
				} catch (IOException e) {
					e.printStackTrace();
					errorCode = 3; // local io error
					return null;
				}
			}

		} else {
			out = new ByteArrayOutputStream();
		}

		if (cancelled) {
			return null;
		}

		HttpURLConnection urlConnection = null;

		try {
			URL u = null;
			if (useProxy) {
				u = new URL(toProxyUrl(url));
			} else {
				u = new URL(url);
			}

			urlConnection = (HttpURLConnection) u.openConnection();
			urlConnection.setRequestMethod(method);
			urlConnection.setRequestProperty("Accept", "*/*");

			if (useProxy) {
				urlConnection.setRequestProperty("X-Online-Host", hostOf(url));
			}

			if (method.equals("POST")) {
				urlConnection.setDoOutput(true);
			}
			urlConnection.setDoInput(true);
			// Multipart takes precedence for the Content-Type, although postData, when present, is
			// still written first.
			if (formFields != null || fileParams != null) {
				urlConnection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
			} else if (postData != null) {
				urlConnection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// Only urlencoded requests ask for gzip, yet run() attempts gunzip on every
				// result.
				urlConnection.setRequestProperty("Accept-Encoding", "deflate, gzip");
				
				System.out.println("Temp.log.urlConnection.url.toString() = "
                        +url.toString()+"?"+ new String(postData, "UTF-8"));
			}
			if (resuming) {
				// The range starts at the current temp size, e.g. 4096 bytes on disk gives
				// "bytes=4096-".
				urlConnection.setRequestProperty("RANGE", "bytes=" + getTempLength()
						+ "-");
			}

			DataOutputStream dos = null;
			if (method.equals("POST")) {
				dos = new DataOutputStream(urlConnection.getOutputStream());
			}

			if (postData != null) {
				dos.write(postData);
			}

			if (formFields != null) {
				writeFormFields(dos, formFields);
			}
			if (fileParams != null) {
				writeFiles(dos, fileParams);
			}

			if (dos != null) {
				dos.flush();
				dos.close();
			}

			if (cancelled) {
				return null;
			}

			InputStream in = urlConnection.getInputStream();
			int responseCode = urlConnection.getResponseCode();
			//统计接收与发送的数据流量
			System.out.println("Temp.log.urlConnection.responseCode = "+responseCode);
            // Traffic counters are estimates: a fixed HEADSIZE per request plus the postData
            // length sent, a fixed 273 received plus each body chunk.
            NetworkLoader.sentBytes=NetworkLoader.sentBytes+HEADSIZE;
            if (postData!=null) {
                NetworkLoader.sentBytes=NetworkLoader.sentBytes+postData.length;
            }
            NetworkLoader.receivedBytes=NetworkLoader.receivedBytes+273;
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
				int total = urlConnection.getContentLength();
				int count = 0;
				byte[] buffer = new byte[10240];
				long current = 0;
				// A 206 means the server honoured the Range, so Content-Length counts only the
				// remainder; e.g. 4096 on disk and Content-Length 6000 give total 10096, with
				// current starting at 4096.
				if (resuming && responseCode == HttpURLConnection.HTTP_PARTIAL) {
					current = getTempLength();
					total += current;

				} else if (resuming) {
					// 服务器不续传而返回全部数据, 临时文件从头写
					out.close();
					// A 200 while resuming carries the full body, so reopening without append
					// truncates the temp file.
					out = new FileOutputStream(savePath + ".temp");
				}
				while ((count = in.read(buffer)) > 0) {
					if (cancelled) {
						return null;
					}
					current = current + count;
					
					//统计接收的数据流量
	                NetworkLoader.receivedBytes+=count;

					progressInfo[0] = (int) current;
					progressInfo[1] = total;
					reportProgress(progressInfo);
					out.write(buffer, 0, count);
				}
				// E.g. total 10096 but current 9000 marks the data incomplete, which keeps the
				// temp file for a later resume.
				if (total != -1 && current != total) {
					errorCode = 1; // data not complete
				}

				byte[] result = null;
				if (out != null) {
					if (!saveToFile) {
						result = ((ByteArrayOutputStream) out).toByteArray();
					} else if (errorCode != 1) { // 数据不完整时留下临时文件, 以后续传
						File file = new File(savePath + ".temp");
						file.renameTo(new File(savePath));
					}
				}

				in.close();
				out.close();
				urlConnection.disconnect();

				// File mode returns null even on success; errorCode -1 is what signals completion.
				if (saveToFile) {
					return null;
				}

				return result;
			}
			else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
				// Follows the Location header by overwriting url and recursing; the recursive call
				// resets errorCode and boundary and opens its own output stream.
				String redirectUrl = urlConnection.getHeaderField("location");
				if (redirectUrl != null && redirectUrl.length() > 0) {
					url = redirectUrl;
					return download();
				}
			}

		} catch (IOException e) {
			errorCode = 0; // connection io error
			e.printStackTrace();
		} finally {
			// 取消、出错或重定向时也关闭文件与连接
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}
	
    //统计数据流量的参数
    private static final int HEADSIZE = 265;

	private String toProxyUrl(String sourceUrl) {
		String targetUrl = sourceUrl;
		if (sourceUrl.startsWith("http")) {
			int sep = sourceUrl.indexOf("/", sourceUrl.indexOf("//") + 2);
			targetUrl = sep < 0 ? baseUrl : baseUrl + sourceUrl.substring(sep);
		}
		return targetUrl;
	}

	/**
	 * Setting a path switches the task to file mode.
	 */
	public final void setSavePath(String savePath) {
		this.savePath = savePath;
		this.saveToFile = true;
	}

	/**
	 * Turns on the proxy rewrite and the X-Online-Host header for both registration and download.
	 */
	public final void setProxyHost(String baseUrl) {
		this.baseUrl = baseUrl;
		this.useProxy = true;
	}
	
	@Override
	public final void run() {
		// An empty user id means the device has not registered yet.
		boolean registered = !UserConfig.getUserId().equals("");
		
		if(registered){
			byte[] data = download();

			// If gunzip throws, the raw bytes are delivered unchanged; a null body passes through
			// gunzip as null.
			try {
				data = gunzip(data);
				System.out.println("Temp.log.unzip ok.");
			} catch (Exception e) {
				System.out.println("Temp.log.unzip error.");
				e.printStackTrace();
				deliverResult(data);
				return;
			}

			deliverResult(data);
		}
		else{
			if (registerDevice()) {
				byte[] data = download();

				try {
					data = gunzip(data);
					System.out.println("Temp.log.unzip ok.");
				} catch (Exception e) {
					System.out.println("Temp.log.unzip error.");
					e.printStackTrace();
					deliverResult(data);
					return;
				}

				deliverResult(data);
			} else {
				// set error when registration failure
				errorCode = 4;
				// Sends arg1 = -1 with arg2 = 4 and no data.
				deliverResult(null);
			}
		}
	}
}
