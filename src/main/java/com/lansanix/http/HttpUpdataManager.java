/*
 * Uploads text parameters and files to a server as one multipart/form-data POST on a background
 * thread, reporting progress and outcome to an Android Handler. getInstance returns one shared
 * manager. startUpdata creates and starts an UploadThread, and stopUpdata sets that thread's exit
 * flag and closes its stream and connection. The thread writes the parameter parts, then each
 * file's header, bytes and line end, then the closing boundary, checking the exit flag between
 * steps; it then reads the response. Handler messages use the WHAT constants below, and progress
 * is sent as an integer percentage in obj.
 */
package com.lansanix.http;

import android.os.Build;
import android.os.Handler;

import com.lansanix.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Http HttpUpdataManager实现的POST方式上传
 */
public class HttpUpdataManager {

	/**
	 * 连接超时标志
	 */
	public static final int HANDLER_NOT_WIFI_TIME_OUT_WHAT = 9191;

	/**
	 * 上传失败标志
	 */
	public static final int HANDLER_UPLOAD_FIALURE_WHAT = HANDLER_NOT_WIFI_TIME_OUT_WHAT + 2;
	/**
	 * 上传结束标志
	 */
	public static final int HANDLER_UPLOAD_FINISH_WHAT = HANDLER_NOT_WIFI_TIME_OUT_WHAT + 3;
	/**
	 * 上传成功标志
	 */
	public static final int HANDLER_UPLOAD_SUCCESS_WHAT = HANDLER_NOT_WIFI_TIME_OUT_WHAT + 4;
	/**
	 * 上传进度
	 */
	public static final int HANDLER_UPLOAD_PROGRESS_WHAT = HANDLER_NOT_WIFI_TIME_OUT_WHAT + 5;

	/**
	 * 表示方位：非wifi的时候，超时时间，5分钟
	 */
	private static final int TIME_OUT_FOR_NOT_WIFI = 5 * 60 * 1000;

	/**
	 * One boundary is generated when the class loads and is shared by every upload in the process.
	 * It appears in both the Content-Type header and every part delimiter, so the two always
	 * match.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
	private static final String PREFIX = "--";
	private static final String LINEND = "\r\n";
	private static final String MULTIPART_FROM_DATA = "multipart/form-data";
	private static final String CHARSET = "UTF-8";

	/**
	 * 单例模式
	 */
	public static HttpUpdataManager mHttpUpdataManager;
	/**
	 * 上传线程
	 */
	private UploadThread updataThread;

	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static HttpUpdataManager getInstance() {
		if (mHttpUpdataManager == null) {
			mHttpUpdataManager = new HttpUpdataManager();
		}
		return mHttpUpdataManager;
	}

	public void startUpdata(String serverUri, Map<String, String> params, Map<String, String> filePaths, Handler h) {
		// Each call builds a new thread and overwrites this field, so stopUpdata can reach only
		// the most recent upload.
		updataThread = new UploadThread(serverUri, params, filePaths, h);
		updataThread.start();
	}

	public void stopUpdata() {
		if (updataThread != null) {
			// The flag is set first so the thread's next check returns. Closing the stream and
			// connection can also end a write or read that is blocked on them.
			updataThread.setFlag(true);
			updataThread.disConnection();
		}
	}

	/**
	 * 上传线程
	 */
	private class UploadThread extends Thread {

		/**
		 * 服务器地址
		 */
		private String serverUri;
		/**
		 * 附带参数
		 */
		private Map<String, String> params;
		/**
		 * 文件路径
		 */
		private Map<String, String> filePaths;

		private Handler mHandler;

		private HttpURLConnection mConnection = null;

		private DataOutputStream mDataOutStream = null;

		/**
		 * Volatile because stopUpdata writes it from another thread while the upload reads it
		 * between steps.
		 */
		private volatile boolean exitThreadFlag = false;

		public UploadThread(String playUrl, Map<String, String> params, Map<String, String> filePaths, Handler h) {
			this.serverUri = playUrl;
			this.params = params;
			this.filePaths = filePaths;
			this.mHandler = h;
			exitThreadFlag = false;
		}

		@Override
		public void run() {
			uploadToServer(serverUri, params, filePaths, mHandler);
		}

		public void setFlag(boolean isStop) {
			exitThreadFlag = isStop;
		}

		/**
		 * 关闭连接相关
		 */
		public synchronized void disConnection() {
			try {
				if (mDataOutStream != null) {
					mDataOutStream.close();
					mDataOutStream = null;
					Logger.i("--->UPLOAD 关闭output成功");
				}

				if (mConnection != null) {
					mConnection.disconnect();
					mConnection = null;
					Logger.i("--->UPLOAD 关闭connect成功");
				}
			} catch (Exception e) {
				Logger.e("--->UPLOAD 关闭连接异常！！");
			}

		}

		/**
		 * .获取此次上传内容总大小
		 * 
		 * @param params
		 * @param filePaths
		 * @return
		 */
		private long getContentLength(Map<String, String> params, Map<String, String> filePaths) {

			// This total is the denominator for progress. It counts the text parts plus, for each
			// existing file, its size, part header and trailing CRLF. Missing files add nothing,
			// and the closing boundary is not counted.
			long contentLength = buildPostParams(params).length()// 附带参数
					;
			for (String key : filePaths.keySet()) {

				String value = filePaths.get(key);
				if (value != null) {
					File file = new File(value);
					if (file.exists()) {
						contentLength += file.length() + buildFileParams(key, file).length() + LINEND.length();
					}
				}
			}
			return contentLength;
		}

		public void uploadToServer(String uploadUrl, Map<String, String> params, Map<String, String> filePaths, Handler handler) {

			long currentLength = 0;// 当前上传进度
			long contentLength = getContentLength(params, filePaths);// 内容总量
			long st = System.currentTimeMillis();

			Logger.d("--->UPLOAD 开始上传");
			// http.keepAlive is a process-wide system property, so on devices older than Froyo
			// this turns off connection reuse for all HttpURLConnection use in the app.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}

			try {
				disConnection();

				if (exitThreadFlag) {
					return;
				}

				mConnection = getUploadConnection(uploadUrl);

				Logger.d("--->UPLOAD 获取到连接 " + " time:" + (System.currentTimeMillis() - st));

				if (handler != null) {
					// This delayed message fires after five minutes unless it is removed. It is
					// removed once the response code arrives and again in finally, so it reaches
					// the handler only if the upload stalls that long.
					handler.sendEmptyMessageDelayed(HANDLER_NOT_WIFI_TIME_OUT_WHAT, TIME_OUT_FOR_NOT_WIFI);
				}

				mDataOutStream = new DataOutputStream(mConnection.getOutputStream());

				String postHead = buildPostParams(params);

				// 第一部分：附带参数内容输入
				mDataOutStream.write(postHead.getBytes());// 利用OutputStream把以上的参数写入
				currentLength += postHead.length();

				if (handler != null) {
					// The long integer division happens before 0.5 is added. For example, 250 of
					// 1000 gives 25, then 25.5, then 25 after the cast.
					handler.sendMessage(handler.obtainMessage(HANDLER_UPLOAD_PROGRESS_WHAT, (int) ((currentLength * 100 / contentLength) + 0.5f)));
				}
				mDataOutStream.flush();

				if (exitThreadFlag) {
					return;
				}

				Logger.d("--->UPLOAD write text ok. " + " time:" + (System.currentTimeMillis() - st));

				// 第三部分：要上传的文件写入
				byte[] buffer = new byte[1024 * 16];
				int len = -1;

				for (String key : filePaths.keySet()) {
					String filePath = filePaths.get(key);

					if (filePath == null || filePath.length() == 0) {
						continue;
					}
					File file = new File(filePath);

					// a：文件头部
					String fileHead = buildFileParams(key, file);
					mDataOutStream.write(fileHead.getBytes());
					currentLength += fileHead.length();
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(HANDLER_UPLOAD_PROGRESS_WHAT, (int) (((currentLength) * 100 / (contentLength)) + 0.5f)));
					}

					if (exitThreadFlag) {
						return;
					}
					Logger.d("--->UPLOAD 完成一个文件头信息写入. 文件名:" + file.getName() + ", time:" + (System.currentTimeMillis() - st));

					// b：文件内容
					if (file.exists()) {

						InputStream is = new FileInputStream(file);

						try {
							// Progress is sent only when the whole-number percentage grows. With a
							// 10 MB total, each 16 KB buffer adds about 0.16%, so roughly one
							// buffer in six sends a message.
							int curProgress = (int) ((currentLength * 100 / (contentLength)) + 0.5f);
							while ((len = is.read(buffer)) != -1) {
								mDataOutStream.write(buffer, 0, len);
								mDataOutStream.flush();
								currentLength += len;

								if (handler != null) {
									int lastCurProgress = (int) ((currentLength * 100 / (contentLength)) + 0.5f);
									if (lastCurProgress - curProgress > 0) {
										curProgress = (int) ((currentLength * 100 / (contentLength)) + 0.5f);
										handler.sendMessage(handler.obtainMessage(HANDLER_UPLOAD_PROGRESS_WHAT, curProgress));
									}
								}

								if (exitThreadFlag) {
									break;
								}
							}
						} finally {
							is.close();
						}
						if (exitThreadFlag) {
							return;
						}

						// c：行结束
						mDataOutStream.write(LINEND.getBytes());
						mDataOutStream.flush();
						currentLength += LINEND.length();

						if (exitThreadFlag) {
							return;
						}
						Logger.d("--->UPLOAD 完成一个文件数据写入. 文件名:" + file.getName() + ", time:" + (System.currentTimeMillis() - st));
					}
				}

				// 第四部分：请求正文结束数据写入
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();// 数据结束标志
				mDataOutStream.write(end_data);
				mDataOutStream.flush();

				if (exitThreadFlag) {
					return;
				}
				Logger.d("--->UPLOAD 完成结束标记写入. time:" + (System.currentTimeMillis() - st));

				/*
				 * 获取响应流
				 */
				mDataOutStream.close();

				if (handler != null) {
					// SUCCESS means the body was fully written, and it is sent before the server's
					// status is known. FINISH or FAILURE follows unless the exit flag stops the
					// thread first.
					handler.sendMessage(handler.obtainMessage(HANDLER_UPLOAD_SUCCESS_WHAT, null));
				}

				Logger.d("--->UPLOAD  内容发送完成,关闭outputStream,开始取得服务器回执信息." + "  time:" + (System.currentTimeMillis() - st));
				int resultCode = mConnection.getResponseCode();

				Logger.d("--->UPLOAD 得到服务器回执信息. " + "状态码:" + resultCode + ", time:" + (System.currentTimeMillis() - st));

				if (handler != null) {
					handler.removeMessages(HANDLER_NOT_WIFI_TIME_OUT_WHAT);
				}

				if (exitThreadFlag) {
					return;
				}

				// Only a 200 status leads to reading the body. Any other status is sent as FAILURE
				// with the code as a string, for example "500".
				if (resultCode == HttpURLConnection.HTTP_OK) {

					StringBuilder sb = new StringBuilder();
					InputStream in = mConnection.getInputStream();
					InputStreamReader inr = new InputStreamReader(in, "UTF-8");
					BufferedReader br = new BufferedReader(inr);

					String lines;
					while ((lines = br.readLine()) != null) {
						sb.append(lines);
						if (exitThreadFlag) {
							break;
						}
					}
					in.close();
					inr.close();
					br.close();

					if (exitThreadFlag) {
						return;
					}

					if (handler != null) {
						// An empty body is delivered as a null obj rather than an empty string.
						handler.sendMessage(handler.obtainMessage(HANDLER_UPLOAD_FINISH_WHAT, (sb.length() == 0) ? null : sb.toString()));
					}

					Logger.i("--->UPLOAD 上传状态服务器回执消息. message:" + sb.toString() + ", time : " + (System.currentTimeMillis() - st));

				} else {
					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(HANDLER_UPLOAD_FIALURE_WHAT, String.valueOf(resultCode)));
					}
				}

			} catch (Exception e1) {
				Logger.e("--->UPLOAD 上传出错！" + e1.getMessage());
				e1.printStackTrace();
				if (handler != null) {
					// Any exception, including one caused by stopUpdata closing the stream,
					// produces this same FAILURE message.
					handler.sendMessage(handler.obtainMessage(HANDLER_UPLOAD_FIALURE_WHAT, "连接超时"));
				}
			} finally {
				// Runs on every exit path, including the early returns on the exit flag, so the
				// stall message is always cancelled and the connection closed.
				if (handler != null) {
					handler.removeMessages(HANDLER_NOT_WIFI_TIME_OUT_WHAT);
				}
				disConnection();
			}

		}

		/**
		 * 获取此次上传连接
		 * 
		 * @param url
		 * @return
		 * @throws Exception
		 */
		private HttpURLConnection getUploadConnection(String url) throws Exception {
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			// Chunked streaming sends the body as it is written instead of buffering all of it to
			// compute Content-Length. That is why progress tracks the bytes handed to the
			// connection.
			conn.setChunkedStreamingMode(128 * 1024);
			conn.setReadTimeout(1000 * 60); // 读取超时
			conn.setConnectTimeout(1000 * 60);// 连接超时
			conn.setDoInput(true);// 允许输入
			conn.setDoOutput(true);// 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			return conn;
		}

		/**
		 * 处理文字参数 拓扑格式
		 * 
		 * @param params
		 * @return
		 */
		private String buildPostParams(Map<String, String> params) {
			// Each entry becomes one part: a delimiter line, a Content-Disposition with the key, a
			// text/plain type, the transfer encoding, a blank line, the value, then CRLF. An empty
			// map yields an empty string.
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			return sb.toString();
		}

		/**
		 * 处理文件 拓扑格式
		 * 
		 * @param key
		 * @param file
		 * @return
		 */
		private String buildFileParams(String key, File file) {
			String fileParame = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"" + LINEND;
			fileParame += "Content-Type: application/octet-stream; charset=" + CHARSET + LINEND;
			// Returns only the part header, ending in the blank line; the caller writes the file
			// bytes and the closing CRLF after it.
			return PREFIX + BOUNDARY + LINEND + fileParame + LINEND;
		}

	}

}
