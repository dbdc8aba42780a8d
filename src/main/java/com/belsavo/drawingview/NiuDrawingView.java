package com.belsavo.drawingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.belsavo.tools.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * An image view to draw on: the picture is the view's background, and pen strokes and texts are
 * drawn over it in the current paint colour. Undo and redo step through what was drawn; save
 * writes background and drawing to one JPEG file.
 */
public class NiuDrawingView extends ImageView {

	/**
	 * Tag for the log line written when save fails.
	 */
	private static final String TAG = "NiuDrawingView";

	public enum ShapeCode {
		PEN, TEXT
	}

	/** A pen stroke (path set) or a text (text set) with the paint it was drawn in. */
	private static class Mark {
		/**
		 * A mark has either path (pen stroke) or text (text) set; onDraw picks path first and
		 * draws nothing for a mark that has neither, e.g. a text placed before setText was called.
		 */
		Path path;
		String text;
		float x, y;
		Paint paint;
	}

	/**
	 * marks is what is drawn, oldest first. undone holds undone marks with the latest undo last,
	 * so redo takes from the end and restores marks in reverse undo order.
	 */
	private final ArrayList<Mark> marks = new ArrayList<Mark>();
	private final ArrayList<Mark> undone = new ArrayList<Mark>();
	private ShapeCode shape = ShapeCode.PEN;
	private int paintColor = Color.parseColor(Constants.DEFAULT_COLOR);
	private int textSize = 24;
	private String text;
	private Mark current;

	public NiuDrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShape(ShapeCode shape) {
		this.shape = shape;
	}

	public void setPaintColor(int color) {
		paintColor = color;
	}

	public void setSize(int size) {
		textSize = size;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Puts the text given by setText at (x, y).
	 */
	public void invalidateTextView(int x, int y) {
		Mark mark = newMark();
		mark.text = text;
		mark.x = x;
		mark.y = y;
		add(mark);
	}

	public void undo() {
		if (!marks.isEmpty()) {
			undone.add(marks.remove(marks.size() - 1));
			invalidate();
		}
	}

	public void redo() {
		if (!undone.isEmpty()) {
			marks.add(undone.remove(undone.size() - 1));
			invalidate();
		}
	}

	/**
	 * Writes the picture with the drawing to Pictures/ANN_&lt;time&gt;.jpg; returns its path, or null
	 * if it cannot be written.
	 */
	public String save() {
		// Width and height are kept at 1 or more because createBitmap throws for zero, e.g. when
		// save runs before the view is laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
		// draw renders background, image and onDraw's marks, so the file matches the screen.
		draw(new Canvas(bitmap));
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, "ANN_" + System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the pen takes touches; in TEXT mode texts are placed through invalidateTextView.
		if (shape != ShapeCode.PEN) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			current = newMark();
			current.path = new Path();
			current.path.moveTo(event.getX(), event.getY());
			// The stroke is added on touch-down, so it shows at once and clears the redo list;
			// MOVE and UP then extend the same Path object without adding it again.
			add(current);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			current.path.lineTo(event.getX(), event.getY());
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Mark mark : marks) {
			if (mark.path != null) {
				canvas.drawPath(mark.path, mark.paint);
			} else if (mark.text != null) {
				canvas.drawText(mark.text, mark.x, mark.y, mark.paint);
			}
		}
	}

	private Mark newMark() {
		Mark mark = new Mark();
		mark.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mark.paint.setColor(paintColor);
		mark.paint.setStrokeWidth(Constants.DEFAULT_WIDTH);
		// Strokes are outlined, texts filled. The paint is fixed when the mark is made, so later
		// colour, size or shape changes affect only new marks.
		mark.paint.setStyle(shape == ShapeCode.PEN ? Paint.Style.STROKE : Paint.Style.FILL);
		mark.paint.setTextSize(textSize);
		return mark;
	}

	private void add(Mark mark) {
		marks.add(mark);
		// Any new mark ends the redo history.
		undone.clear();
		invalidate();
	}
}
