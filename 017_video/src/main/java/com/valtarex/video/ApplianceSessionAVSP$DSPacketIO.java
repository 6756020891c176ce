/*
 * Reads and writes length-framed packets on the session's streams, recycling DSData buffers
 * through a shared queue. readDSData takes a buffer, fills its 8-byte header, reads the rest of
 * the packet into the same array after the header and records the used length. writeDSData sends
 * the used bytes, flushes and returns the buffer to the queue. runPacketIO, guarded by lock, lets
 * another thread stop reading; once it is cleared, a failing read returns null instead of being
 * logged and rethrown.
 */
package com.valtarex.video;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.SocketException;

class ApplianceSessionAVSP$DSPacketIO {

	private DataInputStreamEndian input;
	private DataOutputStreamEndian output;
	private ApplianceSession$DSQueue queue;
	private boolean runPacketIO;
	private final ApplianceSessionAVSP session;
	private Object lock;

	private ApplianceSessionAVSP$DSPacketIO(ApplianceSessionAVSP session,
			DataInputStreamEndian input, DataOutputStreamEndian output,
			ApplianceSession$DSQueue queue) throws IOException {
		this.session = session;
		lock = new Object();
		this.input = input;
		this.output = output;
		this.queue = queue;
		// The flag starts true, so reads proceed as soon as the object exists.
		runPacketIO = true;
		return;
	}

	protected DSData readDSData() throws IOException, Exception {
		DSData data = queue.getData();
		byte header_data[] = data.getData();
		int offset = 0;

		int length = 0;
		do {
			if (!isRunPacketIOSet())
				break;
			try {
				int headerlength = 8;
				offset = 0;

				// InputStream.read may return fewer bytes than asked, so this loop repeats until
				// all 8 header bytes are in.
				do {
					if (offset >= headerlength)
						break;

					int i = input.read(header_data, offset, headerlength
							- offset);
					// A negative count means end of stream: the buffer goes back to the queue and
					// null is returned, so the caller gets no packet.
					if (i >= 0) {
						offset += i;
						if (PanelToolbar.abortFlag == 0)
							continue;
					}
					Trace
							.logInfo(
									"VideoViewerTrace.ApplianceSessionAVSP", "(readDSData) read error:" + i); //$NON-NLS-1$ //$NON-NLS-2$
					queue.put(data);
					return null;
				} while (true);

				debugPulse.writeParallelPort((byte) 4);

				// getPacketLength is treated as the full packet size, header included; for 20, the
				// 12 body bytes are read starting at index 8.
				length = data.getPacketLength() - headerlength;

				// The body goes into the same array so header and body stay contiguous. An array
				// shorter than the packet makes read throw IndexOutOfBoundsException, which is
				// handled below.
				byte packet_data[] = header_data;
				offset = 0;

				do {
					if (offset >= length)
						break;

					int i = input.read(packet_data, headerlength + offset,
							length - offset);
					if (i >= 0) {
						offset += i;
						if (PanelToolbar.abortFlag == 0)
							continue;
					}
					Trace
							.logInfo(
									"VideoViewerTrace.ApplianceSessionAVSP", "(readDSData) read error:" + i); //$NON-NLS-1$ //$NON-NLS-2$
					queue.put(data);
					return null;
				} while (true);

				// The used length covers header plus body, so later users of the buffer know how
				// many bytes are valid.
				data.setUsedLength(length + headerlength);
				return data;
			}
			catch (IOException e) {
				// While running, the IOException is logged with the 8 header bytes, body length
				// and socket port, then rethrown. After a stop, the loop re-checks the flag and
				// returns null.
				if (isRunPacketIOSet())
					Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "(DSData readDSData)IOException: " + e.getMessage() + " Packet data: " + header_data[0] + " " + header_data[1] + " " + header_data[2] + " " + header_data[3] + " " + header_data[4] + " " + header_data[5] + " " + header_data[6] + " " + header_data[7] + " Packet length: " + length + " Socket Port: " + input.getSocket().getPort(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				else
					continue;
				throw e;
			}
			catch (IndexOutOfBoundsException e) {
				// Unlike the other cases, this is logged and rethrown whatever the run flag says.
				Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "(DSData readDSData)IndexOutOfBoundsException: " + e.getMessage() + " Packet data: " + header_data[0] + " " + header_data[1] + " " + header_data[2] + " " + header_data[3] + " " + header_data[4] + " " + header_data[5] + " " + header_data[6] + " " + header_data[7] + " Packet length: " + length + " Socket Port: " + input.getSocket().getPort(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				throw e;
			}
			catch (Exception e) {
				if (isRunPacketIOSet()) {
					Trace.logError("VideoViewerTrace.ApplianceSessionAVSP", "(DSData readDSData)Exception: " + e.getMessage() + " Packet data: " + header_data[0] + " " + header_data[1] + " " + header_data[2] + " " + header_data[3] + " " + header_data[4] + " " + header_data[5] + " " + header_data[6] + " " + header_data[7] + " Packet length: " + length + " Socket Port: " + input.getSocket().getPort(), e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
					throw e;
				}
				if (PanelToolbar.abortFlag != 0)
					break;
			}
		} while (true);
		return null;
	}

	void writeDSData(DSData data) throws IOException, SocketException {
		// Only the used bytes are written, and they are flushed before the buffer is handed back
		// to the queue for reuse.
		output.write(data.getData(), 0, data.getUsedLength());
		output.flush();
		debugPulse.writeParallelPort((byte) 2);
		queue.put(data);
	}

	/**
	 * Both accessors synchronize on lock so the reading thread sees a change made by another
	 * thread.
	 */
	protected void setRunPacketIO(boolean state) {
		synchronized (lock) {
			runPacketIO = state;
			return;
		}
	}

	private boolean isRunPacketIOSet() {
		synchronized (lock) {
			return runPacketIO;
		}
	}

	ApplianceSessionAVSP$DSPacketIO(ApplianceSessionAVSP session,
			DataInputStreamEndian input,
			DataOutputStreamEndian output,
			ApplianceSession$DSQueue queue, ApplianceSessionAVSP$1 marker)
			throws IOException {
		this(session, input, output, queue);
	}

}
