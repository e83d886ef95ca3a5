/*
 * Keeps one TCP connection to a server alive and turns the incoming byte stream into JSON strings.
 * open stores the address and calls reconn, which shuts down the previous threads and starts a
 * Conn thread that retries the connection up to 80 times. Once connected, a Rec thread reads
 * length-framed packets and passes each body to the response listener, and a HeartBeat thread
 * sends a heartbeat every 8 seconds and reconnects when no reply comes. The state field, the
 * streams and the timestamps are shared across these threads. Every step is reported to the state
 * listener.
 */
package cn.com.melvonex.ebook.socket.client;

import android.util.Log;

import cn.com.melvonex.ebook.AppApplication;
import cn.com.melvonex.ebook.common.util.DateUtils;
import cn.com.melvonex.ebook.common.util.FileUtils;
import cn.com.melvonex.ebook.common.util.NetUtils;
import cn.com.melvonex.ebook.socket.Packet;
import cn.com.melvonex.ebook.socket.callback.ISocketResponseString;
import cn.com.melvonex.ebook.socket.callback.ISocketStateLister;
import cn.com.melvonex.ebook.socket.util.ByteUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;

/*
*  JsonSocket客户端,负责与服务器Socket参数的连接和发送接收
* */
public class JsonSocketClient {
	// socket客户端单例模式
	private static JsonSocketClient jsonSocketClientInstence = null;

	// 状态关闭
	private final int STATE_CLOSE = 0;
	// 状态执行
	private final int STATE_OPEN = 1;
	// 状态开始连接
	private final int STATE_CONNECT_START = 2;
	// 状态连接成功
	private final int STATE_CONNECT_SUCCESS = 3;
	// 状态连接失败
	private final int STATE_CONNECT_FAILED = 4;
	// 状态等待重连
	private final int STATE_CONNECT_WAIT = 5;

	// 宏静态变量断点重连次数
	private static final int conncationTimes = 80;

	// 服务器数据接收信息的json监听
	private ISocketResponseString iSocketResponseString;

	// 服务器状态变化的监听接口类
	private ISocketStateLister iSocketStateLister;

	/**
	 * Gates reconn, and so also open; when false neither of them starts a connection.
	 */
	private boolean isOpenRenConn = true;

	/**
	 * Holds one of the STATE_ constants. It is read and written from the caller, Conn, Rec,
	 * HeartBeat and send threads.
	 */
	private int state = STATE_CONNECT_START;

	private Socket socket = null;

	private String IP;

	private int PORT;

	private DataOutputStream outStream = null;

	private DataInputStream inStream = null;

	private Thread conn = null;

    private Thread rec = null;

	private Thread heartBeat = null;

	/**
	 * Zero means no heartbeat has gone out since connecting, and 1 means a heartbeat was sent and
	 * no reply has come yet; otherwise it is the epoch millis of the last decoded packet.
	 */
	private long receiveTime = 0;

	private long sendTime =0;

	/**
	 * Attempts made by the current Conn thread; reconn resets it so each reconnect gets a fresh 80
	 * tries.
	 */
	private int conncationCount;

	/*
	 * 私有化的静态单例模式
	 * */
	private JsonSocketClient(ISocketResponseString iSocketResponseString, ISocketStateLister iSocketStateLister) {
		this.iSocketResponseString = iSocketResponseString;
		this.iSocketStateLister = iSocketStateLister;
	}

	/*
	 * 静态单例对象
	 * */
	public static JsonSocketClient getJsonSocketClientInstence(ISocketResponseString iSocketResponseString, ISocketStateLister iSocketStateLister) {
		// Listeners are taken from the first call only; later calls return the existing instance
		// and ignore their arguments.
		if (jsonSocketClientInstence == null) {
			jsonSocketClientInstence = new JsonSocketClient(iSocketResponseString, iSocketStateLister);
		}
		return jsonSocketClientInstence;
	}

	/*
	 * 启动socket客户端
	 * */
	public void open(String IP, int PORT) {
		this.IP = IP;
		this.PORT = PORT;
		reconn();
	}

	public boolean isNeedConn(){
		// Returns false only when connected and the Rec thread has been started and has not
		// terminated, so a finished reader asks for a reconnect even if state still says success.
		return !(state == STATE_CONNECT_SUCCESS && rec !=null && rec.getState() != Thread.State.TERMINATED);
	}
	/*
	 * 发送数据线程
	 * */
	public void send(final Packet in) {
		// Packets are dropped silently unless connected with an open output stream.
		if (state == STATE_CLOSE) {
			return;
		}
		if (state != STATE_CONNECT_SUCCESS) {
			return;
		}
		if (outStream == null) {
			return;
		}
		// Each packet is written on its own new thread, so the caller never blocks on the socket
		// and the order of concurrent sends is not fixed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					outStream.write(in.getPacketBytes());
					outStream.flush();
				} catch (SocketException e1) {
					e1.printStackTrace();
					// Marks the connection failed but does not reconnect; the heartbeat or the
					// caller is left to call reconn.
					iSocketStateLister.socketDisconncation();
					state = STATE_CONNECT_FAILED;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/*
	 * 断链重连,启动连接线程
	 * */
	public synchronized void reconn() {

		// When auto-reconnect is off this returns before close, so the current connection is kept.
		if (!isOpenRenConn) {
			return;
		}
		// 先将其它的socket相关线程关闭清理掉
		close();

		// 将打开状态进行设置
		state = STATE_OPEN;

		// 将重连接次数进行初始化
		conncationCount = 0;

		// 连接线程
		conn = new Thread(new Conn());
		conn.start();
	}

	/*
	 * 是否开启自动重连
	 * */
	public void setisOpenRenConn(boolean isOpenRenConn) {
		this.isOpenRenConn = isOpenRenConn;
	}

	/*
	 * 关闭Socket相关线程
	 * */
	public synchronized void close() {
		// Each resource is released in its own try with the field nulled in finally, so one
		// failure does not stop the rest from being cleared. Nulling conn makes a running Conn
		// thread see it is no longer current and stop. Setting STATE_CLOSE ends the HeartBeat loop
		// and blocks send.
		try {
			if (state == STATE_CLOSE) {
				return;
			}
			try {
				if (socket != null) {
					socket.close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				socket = null;
			}
			try {
				if (conn != null && conn.isAlive()) {
					conn.interrupt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				conn = null;
			}

			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				outStream = null;
			}

			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				inStream = null;
			}
			try {
				if (rec != null && rec.isAlive()) {
					rec.interrupt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				rec = null;
			}
			try {
				if (heartBeat != null && heartBeat.isAlive()) {
					heartBeat.interrupt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				heartBeat = null;
			}
			state = STATE_CLOSE;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads conn under the same lock that reconn and close use to replace it.
	 */
	private synchronized boolean isCurrentConn() {
		return conn == Thread.currentThread();
	}

	private class HeartBeat implements Runnable{
		@Override
		public void run() {
			while (state !=STATE_CLOSE && outStream != null) {
				try {

					// 上次心跳发送后未收到服务器回复则断开重连
					if ((receiveTime!=0&&receiveTime+4*1000 <=sendTime)) {
						Log.i("oywf","HeartBeat - 心跳断开连接");
						iSocketStateLister.socketDisconncation();
						reconn();
						break;
					} else {
						final Packet heartPacket = new Packet();
						heartPacket.stringPacketWithHeader("{\"key\":10001}");
						receiveTime =1;
						sendTime =System.currentTimeMillis();
						send(heartPacket);
					}

					Thread.sleep(1000 * 8);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 接收消息线程
	 * */

	private class Rec implements Runnable {
		/**
		 * Each frame starts with a 16-byte header: 0xff,0x04 at offsets 0-1, a little-endian body
		 * length at offsets 4-7, and 0xff,0x05 at offsets 14-15.
		 */
		private static final int HeadLen = 16;

		private ByteUtils byteUtils = new ByteUtils();

		private int headIndex = 0;

		@Override
		public  void run() {
			if (state == STATE_CLOSE) {
				return;
			}

			if (state != STATE_CONNECT_SUCCESS) {
				return;
			}
			if (inStream == null) {
				return;
			}

			// readData returns only on end of stream, a zero-length read or an IOException; the
			// listener is then told of the disconnect.
			readData(inStream);
			iSocketStateLister.socketDisconncation();
		}

		private void readData(InputStream in) {
			while (true) {
				// Bytes build up in byteUtils across reads, and the decoded prefix is erased, so a
				// frame split across reads is finished on a later pass.
				byte[] temp = new byte[1024 * 4];
				int byterec = 0;
				try {
					byterec = in.read(temp);
					if (byterec > 0) {
						byteUtils.append(temp, byterec);

						byte[] bytes = new byte[byteUtils.getSize()];
						System.arraycopy(byteUtils.getBuffer(), 0, bytes, 0, byteUtils.getSize());

						headIndex = decodeBytes(bytes);
						if (headIndex > bytes.length) {
							continue;
						}
						if (headIndex != 0) {
							byteUtils.erase(0, headIndex);
						}

					} else {
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		}

		/**
		 * Returns the offset just past the last complete frame, or 0 when none is complete. It
		 * stops at the first header whose body has not fully arrived, so that header stays
		 * buffered.
		 */
		private int decodeBytes(byte[] bytes) {

			int headIndex = 0;
			int posI = 0;
			while (true) {
				posI = getPosHead(bytes, bytes.length, headIndex);
				if (posI <= 0) {
					break;
				}
				int dataLen = getFileSize(bytes, posI - HeadLen);
				// A length byte of 0x80 or more at offset 7 overflows int and turns negative; such
				// a header is skipped and the scan goes on after it.
				if (dataLen < 0) {
					headIndex = posI;
					continue;
				}
				if (dataLen > bytes.length - posI) {
					break;
				}

				ByteBuffer byteBuffer = ByteBuffer.allocate(dataLen);
				byteBuffer.put(bytes, posI, dataLen);
				// 接收到消息时间
				receiveTime = System.currentTimeMillis();
				iSocketResponseString.responseString(new String(byteBuffer.array()));

				headIndex = posI + dataLen;
			}

			return headIndex;
		}

		private int getPosHead(byte[] b, int len, int pos) {
			int p = -1;
			// The header is found only when all 16 of its bytes are in the buffer; otherwise the
			// method returns -1.
			for (int i = pos, imax = len - HeadLen; i <= imax; i++) {
				if ((b[i] & 0xFF) == 0xff && (b[i + 1] & 0xFF) == 4 && (b[i + 14] & 0xFF) == 0xff && (b[i + 15] & 0xFF) == 5) {
					p = i + HeadLen;
					break;
				}
			}
			return p;
		}

		private int getFileSize(byte[] b, int i) {

			// Little-endian: header bytes 0x10,0x01,0x00,0x00 give 16 + 1*256 = 272.
			int fileSize = (b[i + 4] & 0xFF) + (b[i + 5] & 0xFF) * 256 + (b[i + 6] & 0xFF) * 256 * 256 + (b[i + 7] & 0xFF) * 256 * 256 * 256;
			return fileSize;
		}
	}

	private class Conn implements Runnable {
		@Override
		public  void run() {
			try {
				// Each failed attempt waits about 1 s before connecting plus 5 s after it, with up
				// to 5 s more for the connect timeout.
				while (conncationCount < conncationTimes) {
					Socket s = null;
					try {
						Log.i("oywf", "socket开始连接服务器---ip--->" + IP + "<----端口-->" + PORT);
							state = STATE_CONNECT_START;
							FileUtils.writeFileToSD(DateUtils.getStringToday() + ": " + Thread.currentThread().getId() + ":socket开始连接服务器---ip--->" + IP + "<----端口-->" + PORT);
							iSocketStateLister.socketStart();
							try {
								// An interrupt, as sent by close, ends the retry loop here.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
							s = new Socket();
							s.connect(new InetSocketAddress(IP, PORT), 5000);
							synchronized (JsonSocketClient.this) {
								// reconn or close may have replaced conn during the blocking
								// connect; a superseded thread closes its own socket rather than
								// overwrite the newer connection.
								if (conn != Thread.currentThread()) {
									s.close();
									break;
								}
								socket = s;
								state = STATE_CONNECT_SUCCESS;
							}
					} catch (Exception e) {
						e.printStackTrace();
						if (s != null) {
							s.close();
						}
						// Checked before marking failure so that a superseded thread does not
						// change the state of the newer connection.
						if (!isCurrentConn()) {
							break;
						}
						state = STATE_CONNECT_FAILED;
						iSocketStateLister.socketConnectFailed();
						socket = null;
					}
					// 启动rec线程
					synchronized (JsonSocketClient.this) {
						if (conn != Thread.currentThread()) {
							break;
						}
						if (state == STATE_CONNECT_SUCCESS) {
							try {
								outStream = new DataOutputStream(socket.getOutputStream());
								inStream = new DataInputStream(socket.getInputStream());
							} catch (Exception e) {
								e.printStackTrace();
								state = STATE_CONNECT_FAILED;
								iSocketStateLister.socketConnectFailed();
								try {
									socket.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								socket = null;
							}
							if (state == STATE_CONNECT_SUCCESS) {
								rec = new Thread(new Rec());
								rec.start();
								// Cleared so the first heartbeat is sent instead of being treated
								// as a missed reply.
								receiveTime = 0;
								heartBeat = new Thread(new HeartBeat());
								heartBeat.start();
								iSocketStateLister.socketConnectSuccess();
								break;
							}
						}
					}
					state = STATE_CONNECT_WAIT;
					iSocketStateLister.socketConnectWait();
					conncationCount++;

					// Stops retrying as soon as the device reports no network, after notifying
					// netError.
					if (!NetUtils.isNetworkAvailable(AppApplication.appApplication.getApplicationContext())) {
						iSocketStateLister.netError();
						break;
					}

					try {
						Thread.sleep(1000 * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				// Only a thread that used up all 80 attempts closes; an early break leaves the
				// state as it was.
				if (conncationCount == conncationTimes) {
					close();
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
