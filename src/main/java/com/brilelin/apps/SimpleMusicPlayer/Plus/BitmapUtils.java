package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers shared by the screens, the lists and the service: covers, backgrounds, the seek
 * bar's numbers, the shuffled queue order and the files kept in the app's files folder.
 */
public class BitmapUtils {
	private static final int FADE_DURATION = 300;

	/**
	 * Deletes each song's file and, when the file went, its media-store row. Returns how many
	 * songs went.
	 */
	public static int deleteFile(Context context, ArrayList<Song> songs) {
		int deleted = 0;
		for (int i = 0; i < songs.size(); i++) {
			Song song = songs.get(i);
			if (new File(song.mSongUrl).delete()) {
				context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						"_id == ?", new String[] {String.valueOf(song.mId)});
				deleted++;
			}
		}
		return deleted;
	}

	/**
	 * Two covers side by side, each cut to its middle; the result has the first cover's size.
	 */
	public static Bitmap combine(Bitmap cover0, Bitmap cover1) {
		int width = cover0.getWidth();
		int height = cover0.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawCover(result, cover0, 0, 0, width / 2, height);
		drawCover(result, cover1, width / 2, 0, width - width / 2, height);
		return result;
	}

	/**
	 * The first cover on the left half, the second and third on the top and bottom of the right
	 * half.
	 */
	public static Bitmap combine(Bitmap cover0, Bitmap cover1, Bitmap cover2) {
		int width = cover0.getWidth();
		int height = cover0.getHeight();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawCover(result, cover0, 0, 0, width / 2, height);
		drawCover(result, cover1, width / 2, 0, width - width / 2, height / 2);
		drawCover(result, cover2, width / 2, height / 2, width - width / 2, height - height / 2);
		return result;
	}

	private static void drawCover(Bitmap result, Bitmap cover, int left, int top, int width, int height) {
		// The middle of the cover with the shape of its part, scaled to it, so no cover is
		// stretched.
		int coverWidth = Math.min(cover.getWidth(), cover.getHeight() * width / height);
		int coverHeight = Math.min(cover.getHeight(), cover.getWidth() * height / width);
		int[] coverPixels = new int[coverWidth * coverHeight];
		cover.getPixels(coverPixels, 0, coverWidth, (cover.getWidth() - coverWidth) / 2,
				(cover.getHeight() - coverHeight) / 2, coverWidth, coverHeight);
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = coverPixels[(y * coverHeight / height) * coverWidth + x * coverWidth / width];
			}
		}
		result.setPixels(pixels, 0, width, left, top, width, height);
	}

	/**
	 * The picture embedded in the song's file at size by size pixels, else the default album art,
	 * big or small.
	 */
	public static Bitmap getSongCover(Context context, Song song, int size, boolean big) {
		byte[] picture = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(song.mSongUrl);
			picture = retriever.getEmbeddedPicture();
		} catch (RuntimeException e) {
			// No such file, or none the retriever can read: the default art is used.
		}
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (picture != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
			if (bitmap != null) {
				return Bitmap.createScaledBitmap(bitmap, size, size, true);
			}
		}
		return BitmapFactory.decodeResource(context.getResources(),
				big ? R.drawable.default_album_art_big : R.drawable.default_album_art);
	}

	/**
	 * Fades the image view from what it shows to the given drawable.
	 */
	public static void setPageBackgroundImage(ImageView imageview, Drawable drawable) {
		TransitionDrawable transition = new TransitionDrawable(new Drawable[] {lastLayer(imageview.getDrawable()), drawable});
		imageview.setImageDrawable(transition);
		transition.startTransition(FADE_DURATION);
	}

	/**
	 * Fades the layout's background from what it shows to the given drawable.
	 */
	public static void setPageBackground(LinearLayout layout, Drawable drawable) {
		TransitionDrawable transition = new TransitionDrawable(new Drawable[] {lastLayer(layout.getBackground()), drawable});
		layout.setBackground(transition);
		transition.startTransition(FADE_DURATION);
	}

	private static Drawable lastLayer(Drawable drawable) {
		// A finished fade is replaced by its end, so fades do not nest one in another.
		if (drawable instanceof TransitionDrawable) {
			return ((TransitionDrawable) drawable).getDrawable(1);
		}
		return drawable == null ? new ColorDrawable(Color.TRANSPARENT) : drawable;
	}

	/**
	 * A box blur of the given radius, run twice across and twice down. With canReuseInBitmap a
	 * mutable bitmap is blurred in place, otherwise a copy is.
	 */
	public static Bitmap fastBlur(Context context, Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = (canReuseInBitmap && sentBitmap.isMutable()) ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < 2; pass++) {
			for (int y = 0; y < height; y++) {
				blurLine(pixels, y * width, 1, width, radius);
			}
			for (int x = 0; x < width; x++) {
				blurLine(pixels, x, width, height, radius);
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private static void blurLine(int[] pixels, int start, int step, int count, int radius) {
		// Each pixel becomes the mean of the pixels within radius on its line; the line's ends
		// repeat past the edge.
		int[] line = new int[count];
		for (int i = 0; i < count; i++) {
			line[i] = pixels[start + i * step];
		}
		int span = radius * 2 + 1;
		int a = 0, r = 0, g = 0, b = 0;
		for (int i = -radius; i <= radius; i++) {
			int p = line[Math.min(Math.max(i, 0), count - 1)];
			a += p >>> 24;
			r += (p >> 16) & 0xff;
			g += (p >> 8) & 0xff;
			b += p & 0xff;
		}
		for (int i = 0; i < count; i++) {
			pixels[start + i * step] = ((a / span) << 24) | ((r / span) << 16) | ((g / span) << 8) | (b / span);
			int out = line[Math.max(i - radius, 0)];
			int in = line[Math.min(i + radius + 1, count - 1)];
			a += (in >>> 24) - (out >>> 24);
			r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			b += (in & 0xff) - (out & 0xff);
		}
	}

	/**
	 * The seek bar's progress, 0 to Defines.SEEK_BAR_MAX, for a position in a song of total
	 * milliseconds; 0 while the total is not known.
	 */
	public static int progressFor(long position, long total) {
		if (total <= 0) {
			return 0;
		}
		return (int) (position * Defines.SEEK_BAR_MAX / total);
	}

	/**
	 * The position in milliseconds for a seek bar progress in a song of total milliseconds.
	 */
	public static int positionFor(int progress, int total) {
		return (int) ((long) progress * total / Defines.SEEK_BAR_MAX);
	}

	/**
	 * Milliseconds as minutes and seconds, for example 75000 gives "1:15".
	 */
	public static String formatTime(long milliseconds) {
		long seconds = milliseconds / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Without restore, the song at i becomes the song that was at order.get(i). With restore,
	 * that is undone: the song at i goes back to order.get(i).
	 */
	public static void applyOrder(ArrayList<Song> songs, ArrayList<Integer> order, boolean restore) {
		ArrayList<Song> copy = new ArrayList<Song>(songs);
		for (int i = 0; i < order.size(); i++) {
			if (restore) {
				songs.set(order.get(i), copy.get(i));
			} else {
				songs.set(i, copy.get(order.get(i)));
			}
		}
	}

	/**
	 * Pads the view clear of the status bar at the top (not the drawer, which draws under it)
	 * and of the navigation bar at the bottom in portrait. In multi-window mode the window
	 * meets neither bar, so both are 0.
	 */
	public static void applyInsets(Activity activity, View view, boolean isDrawer) {
		Resources resources = activity.getResources();
		boolean fullScreen = Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !activity.isInMultiWindowMode();
		int top = 0;
		int bottom = 0;
		if (fullScreen && !isDrawer) {
			top = getStatusBarHeight(resources);
		}
		if (fullScreen && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bottom = getDimension(resources, "navigation_bar_height");
		}
		view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), bottom);
	}

	public static int getStatusBarHeight(Resources resources) {
		return getDimension(resources, "status_bar_height");
	}

	private static int getDimension(Resources resources, String name) {
		int id = resources.getIdentifier(name, "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	/**
	 * Writes the object with Java serialization to the named file in the app's files folder.
	 */
	public static void saveObject(Context context, String name, Object object) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads what saveObject wrote under the name; null when there is nothing readable.
	 */
	public static Object loadObject(Context context, String name) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), name)))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
