/*
 * Stand-in for android-gif-drawable (pl.droidsonroids.gif:android-gif-drawable), an AAR with a
 * native decoder that cannot be used as a plain jar: only the members this app calls. It reads
 * the GIF's block structure to learn its size and the length of one animation loop, and shows
 * the first frame (decoded by BitmapFactory) without animating. As for an endlessly looping GIF,
 * the registered listeners are told after each loop's length (loop number 0) for as long as any
 * is registered.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable {

	/**
	 * Delay used for a frame whose delay is 0 (or that has no Graphic Control Extension), as
	 * browsers do.
	 */
	private static final int MIN_FRAME_DELAY_MS = 10;

	private final List<AnimationListener> listeners = new CopyOnWriteArrayList<AnimationListener>();
	private final int width;
	private final int height;
	private final long loopDurationMs;
	private final Bitmap firstFrame;

	/**
	 * Opens and reads the asset.
	 *
	 * @throws IOException if the asset is missing or unreadable, or is not a well-formed GIF
	 */
	public GifDrawable(AssetManager assets, String assetName) throws IOException {
		byte[] bytes;
		InputStream in = assets.open(assetName);
		try {
			bytes = readAll(in);
		} finally {
			in.close();
		}

		GifInfo info = parse(bytes);
		width = info.width;
		height = info.height;
		loopDurationMs = info.durationMs;
		firstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

		// The animation starts now; after each loop the registered listeners are told.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (AnimationListener listener : listeners) {
					listener.onAnimationCompleted(0);
				}
				if (!listeners.isEmpty()) {
					handler.postDelayed(this, loopDurationMs);
				}
			}
		}, loopDurationMs);
	}

	/**
	 * Registers a listener told when the animation loop completes.
	 */
	public void addAnimationListener(AnimationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Unregisters a listener; true if it was registered.
	 */
	public boolean removeAnimationListener(AnimationListener listener) {
		return listeners.remove(listener);
	}

	@Override
	public void draw(Canvas canvas) {
		if (firstFrame != null) {
			canvas.drawBitmap(firstFrame, null, getBounds(), null);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static final class GifInfo {
		int width;
		int height;
		int frameCount;
		long durationMs;
	}

	/**
	 * Walks the GIF block structure: header, logical screen descriptor and global colour table,
	 * then extensions (0x21), image descriptors (0x2C) and the trailer (0x3B).
	 */
	static GifInfo parse(byte[] b) throws IOException {
		Reader r = new Reader(b);
		if (b.length < 6 || b[0] != 'G' || b[1] != 'I' || b[2] != 'F' || b[3] != '8') {
			throw new IOException("Not a GIF: missing GIF8 signature");
		}
		r.skip(6); // "GIF87a" or "GIF89a"

		GifInfo info = new GifInfo();
		// Logical screen descriptor.
		info.width = r.u16();
		info.height = r.u16();
		int packed = r.u8();
		r.skip(2); // background colour index, pixel aspect ratio
		if ((packed & 0x80) != 0) {
			r.skip(3 * (1 << ((packed & 0x07) + 1)));
		}

		int pendingDelayCs = -1; // delay of the last Graphic Control Extension, not yet used
		while (true) {
			if (r.atEnd()) {
				// A missing trailer is tolerated once at least one frame has been read.
				if (info.frameCount > 0) {
					break;
				}
				throw new IOException("Truncated GIF: no image data");
			}
			int introducer = r.u8();
			if (introducer == 0x3B) { // trailer
				break;
			} else if (introducer == 0x21) { // extension
				int label = r.u8();
				if (label == 0xF9) { // Graphic Control Extension
					int size = r.u8();
					if (size < 4) {
						throw new IOException("Malformed Graphic Control Extension");
					}
					r.u8(); // packed fields
					pendingDelayCs = r.u16(); // delay in 1/100 s
					r.skip(size - 3);
				}
				r.skipSubBlocks();
			} else if (introducer == 0x2C) { // image descriptor
				r.skip(8); // left, top, width, height
				int imagePacked = r.u8();
				if ((imagePacked & 0x80) != 0) {
					r.skip(3 * (1 << ((imagePacked & 0x07) + 1)));
				}
				r.u8(); // LZW minimum code size
				r.skipSubBlocks();
				info.frameCount++;
				info.durationMs += pendingDelayCs > 0 ? pendingDelayCs * 10L : MIN_FRAME_DELAY_MS;
				pendingDelayCs = -1;
			} else {
				throw new IOException("Malformed GIF: unexpected block 0x"
						+ Integer.toHexString(introducer) + " at offset " + (r.pos - 1));
			}
		}
		return info;
	}

	private static final class Reader {
		private final byte[] b;
		int pos;

		Reader(byte[] b) {
			this.b = b;
		}

		boolean atEnd() {
			return pos >= b.length;
		}

		int u8() throws IOException {
			if (pos >= b.length) {
				throw new IOException("Truncated GIF at offset " + pos);
			}
			return b[pos++] & 0xFF;
		}

		/**
		 * Little-endian unsigned 16-bit value.
		 */
		int u16() throws IOException {
			int lo = u8();
			int hi = u8();
			return lo | (hi << 8);
		}

		void skip(int n) throws IOException {
			if (n < 0 || pos + n > b.length) {
				throw new IOException("Truncated GIF at offset " + pos);
			}
			pos += n;
		}

		/**
		 * Skips data sub-blocks up to and including the zero-length terminator.
		 */
		void skipSubBlocks() throws IOException {
			int size;
			while ((size = u8()) != 0) {
				skip(size);
			}
		}
	}
}
