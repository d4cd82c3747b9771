package ru.meldator.vipnetcomm.about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import ru.meldator.vipnetcomm.BuildConfig;
import ru.meldator.vipnetcomm.R;
import ru.meldator.vipnetcomm.application.AppComponent;
import ru.meldator.vipnetcomm.baseActivity.BaseActivity;
import ru.meldator.vipnetcomm.client_integration.OwnNode;
import ru.meldator.vipnetcomm.client_integration.OwnNodeProvider;
import ru.meldator.vipnetcomm.debugSettings.DebugSettingsActivity;
import ru.meldator.vipnetcomm.reports2.CollectReportActivity2;

public class AboutAppActivity extends BaseActivity {

	/**
	 * Set by the injector in onCreate; it must be filled before the version text is built there.
	 */
	@Inject
	String appVersion;

	@BindView(R.id.product_label)
	TextView productLabel;
	@BindView(R.id.about_copyright_label)
	TextView aboutCopyrightLabel;
	@BindView(com.vipnet.connect.R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.about_frame)
	View aboutFrame;
	@BindView(R.id.app_version)
	TextView appVersionView;
	@BindView(R.id.about_mail)
	LinearLayout aboutMail;
	@BindView(R.id.about_phone_primary)
	LinearLayout aboutPhonePrimary;
	@BindView(R.id.about_phone_secondary)
	LinearLayout aboutPhoneSecondary;
	@BindView(R.id.about_site_address)
	TextView aboutSiteAddress;
	@BindView(R.id.about_mail_address)
	TextView aboutMailAddress;

	@BindString(R.string.about_report_saved)
	String aboutReportSaved;

	@BindString(R.string.about_unable_to_save_report)
	String aboutUnableToSaveReport;
	@BindString(R.string.about_select_folder)
	String selectFolder;
	@BindString(R.string.about_file_manager_not_installed)
	String aboutFileManagerNotInstalled;
	@BindString(R.string.contact_info_web_address)
	String aboutWebAddress;
	@BindString(R.string.contact_info_email_address)
	String aboutEmailAddress;
	@BindString(R.string.contact_info_phone_number_primary)
	String aboutPhoneNumberPrimary;
	@BindString(R.string.contact_info_phone_number_secondary)
	String aboutPhoneNumberSecondary;
	@BindString(R.string.application_name)
	String applicationName;

	public static IntentBuilder intent(Context context) {
		return new IntentBuilder(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Views and strings are bound before the contact rows and label are used below, and
		// injection runs before appVersion is read.
		ButterKnife.bind(this);
		AppComponent appComponent = ((AppComponent.Holder) getApplication()).getAppComponent();
		appComponent.inject(this);

		initToolbar(toolbar);

		// The bold span runs from the start of the label's second word to its end.
		Spannable spanText = new SpannableString("ViPNet Connect");
		spanText.setSpan(new StyleSpan(Typeface.BOLD),
				spanText.toString().indexOf("Connect")
				, spanText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		productLabel.setText(spanText);
		// Each tap released outside the label's vertical bounds counts as one move toward the
		// gesture sequence.
		productLabel.setOnTouchListener(new TouchListener());

		String versionString = getString(R.string.copyright_text_version, appVersion);
		appVersionView.setText(versionString);

		String copyrightTextString = getString(R.string.copyright_text, String.valueOf(2021));
		aboutCopyrightLabel.setText(copyrightTextString);

		// A contact row is hidden when its resource string is empty, so the click handlers below
		// are only reachable for configured values.
		aboutMail.setVisibility(TextUtils.isEmpty(aboutEmailAddress) ? View.GONE : View.VISIBLE);
		aboutPhonePrimary.setVisibility(TextUtils.isEmpty(aboutPhoneNumberPrimary) ? View.GONE : View.VISIBLE);
		aboutPhoneSecondary.setVisibility(TextUtils.isEmpty(aboutPhoneNumberSecondary) ? View.GONE : View.VISIBLE);

		// Tapping the version text opens the version details dialog under the tag "versions".
		appVersionView.setOnClickListener(v -> {
			VersionFragment versionFragment = new VersionFragment();
			versionFragment.show(getSupportFragmentManager(), "versions");
		});

	}

	@OnClick(R.id.about_web)
	void aboutWeb() {
		openWeb(aboutWebAddress);
	}

	@OnClick(R.id.about_mail)
	void aboutMail() {
		mailTo(aboutEmailAddress);
	}

	@OnClick(R.id.about_phone_primary)
	void aboutPhonePrimary() {
		callTo(aboutPhoneNumberPrimary);
	}

	@OnClick(R.id.about_phone_secondary)
	void aboutPhoneSecondary() {
		callTo(aboutPhoneNumberSecondary);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the two handled items so the event is consumed, and falls back to the
		// superclass for any other.
		switch(item.getItemId()) {
			case R.id.openDebugSettings:
				Intent intent = new Intent(this, DebugSettingsActivity.class);
				startActivity(intent);
				return true;
			case R.id.sendReport:
				onSendReportClicked();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.about_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void callTo(String phoneNumber) {
		// ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}

	private void mailTo(String to) {
		// fromParts encodes the address as the scheme-specific part of the mailto URI, and the
		// chooser lets the user pick a mail app.
		Intent newEmail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		startActivity(Intent.createChooser(newEmail, getString(R.string.about_send_email)));
	}

	private void openWeb(String address) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		String aboutAddress = address;
		if (!aboutAddress.startsWith("http://") && !aboutAddress.startsWith("https://")) {
			aboutAddress = "http://" + aboutAddress;
		}
		i.setData(Uri.parse(aboutAddress));
		startActivity(i);
	}

	private void onSendReportClicked() {
		// The node lookup runs on the io scheduler. A failure is replaced with a node of id 0 and
		// name "NO_CONTACT", so the report screen opens either way, on the main thread.
		Single.fromCallable(() -> {
			return OwnNodeProvider.INSTANCE.getOwnNode(this);
		})
				.subscribeOn(Schedulers.io())
				.onErrorReturnItem(new OwnNode(0, "NO_CONTACT"))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(ownNode -> {
					CollectReportActivity2.Companion.startForSend(this, ownNode.getNetworkId(), ownNode.getNodeName());
				});
	}

	/**
	 * Draws the given comma-separated text as lines that scroll upward and fade away from the
	 * center. Its drawing thread lives exactly between surfaceCreated and surfaceDestroyed.
	 */
	class ScrollingTextView extends SurfaceView implements SurfaceHolder.Callback {

		private final List<String> text;

		private DrawThread drawThread;

		private int bgColor;
		private int textColor;

		class DrawThread extends Thread {

			private SurfaceHolder surfaceHolder;

			private volatile boolean running = false;
			/**
			 * Line spacing is the text size times this factor: 50 × 1.5 = 75 px per line.
			 */
			private static final float lineCenter = 1.5f;
			private static final int TEXT_SIZE_PX = 50;
			private static final int MAX_ALPHA = 255;
			/**
			 * The offset drops 2 px per tick of about 10 ms plus drawing time, so the text moves
			 * upward at most about 200 px per second.
			 */
			public static final int MOVE_SPEED = 2;
			public static final int TICK_TIME_MS = 10;

			public DrawThread(SurfaceHolder surfaceHolder) {
				this.surfaceHolder = surfaceHolder;
			}

			public void setRunning(boolean run) {
				running = run;
			}

			@Override
			public void run() {
				Canvas c;
				float lineHeight = TEXT_SIZE_PX * lineCenter;
				// The scroll span covers every line plus one, plus the surface height. With 3
				// lines on a 1000 px surface it is 4 × 75 + 1000 = 1300.
				int targetHeight = (int) ((text.size() + 1) * lineHeight) + surfaceHolder.getSurfaceFrame().height();
				int scrollYOffset = 0;
				Paint p = new Paint();
				// Center values are read once, so a later surface resize is not picked up by a
				// running thread.
				int centerX = surfaceHolder.getSurfaceFrame().centerX();
				int centerY = surfaceHolder.getSurfaceFrame().centerY();

				p.setColor(textColor);
				p.setTextSize(TEXT_SIZE_PX);
				p.setAntiAlias(true);

				while (running) {
					try {
						Thread.sleep(TICK_TIME_MS);
					} catch (InterruptedException e) {
						// ignore
					}
					c = null;
					try {
						c = surfaceHolder.lockCanvas(null);
						// When no canvas is available the tick is skipped; the finally block still
						// runs but has nothing to unlock.
						if (c == null) continue;
						// On the first tick and each time the offset reaches 0, the line order is
						// reshuffled and the offset restarts at the full span.
						if (scrollYOffset <= 0) {
							Collections.shuffle(text);
							scrollYOffset = targetHeight;
						} else {
							scrollYOffset -= MOVE_SPEED;
						}

						c.drawColor(bgColor);

						for (int index = 0; index < text.size(); index++) {
							String string = text.get(index);
							float stringW = p.measureText(string);
							// In the 3-line, 1000 px example, the first frame draws lines at 1075,
							// 1150 and 1225, just below the bottom edge. When the offset nears 0
							// they sit at -225 to -75, above the top.
							float curPosY = scrollYOffset + index * lineHeight - lineHeight * text.size();
							int alpha = calculateAplha(curPosY, centerY);
							p.setAlpha(alpha);
							c.drawText(string, centerX - stringW / 2, curPosY, p);
						}

					} finally {
						if (c != null) {
							surfaceHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}

			// Lines fade out as they move away from the vertical center
			private int calculateAplha(float curPosY, float centerY) {
				// Alpha is 255 × (1 − ((centerY − y) / centerY)²), clamped at 0. With centerY 500
				// and y 250, m = 62500 / 250000 = 0.25, giving alpha 191; at the center it is 255,
				// and at or beyond either edge it is 0.
				float n = centerY - curPosY;
				float ne = n * n;
				float m = ne / centerY / centerY;

				if (m > 1) m = 1;

				double a = 1.0 - m;

				return (int) ((MAX_ALPHA) * a);
			}
		}

		public ScrollingTextView(Context context, String str) {
			super(context);
			// Each comma-separated piece becomes one line. The list is fixed-size, but shuffle
			// only swaps elements, so it works on it.
			text = Arrays.asList(str.split(","));
			bgColor = context.getColor(R.color.c_background);
			textColor = context.getColor(R.color.c_text_1);
			getHolder().addCallback(this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			drawThread = new DrawThread(getHolder());
			drawThread.setRunning(true);
			drawThread.start();
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			// Drawing is stopped and joined, retrying after each interrupt, so the thread never
			// touches the surface after this callback returns.
			boolean retry = true;
			drawThread.setRunning(false);
			while (retry) {
				try {
					drawThread.join();
					retry = false;
				} catch (InterruptedException e) {
					//пока не остановим поток
				}
			}
		}
	}

	private void action() {
		// The listener is removed first so the swap happens at most once per activity.
		productLabel.setOnTouchListener(null);

		// The mask key is the simple name of BuildConfig with each 'i' replaced by 'I', and it
		// must match the key the embedded array was built with.
		Masker masker = new Masker(BuildConfig.class.getSimpleName().replace('i', 'I'));

		ScrollingTextView scrollingTextView = new ScrollingTextView(this, masker.decodeString(new int[]{-6, -31, -36, 100, -18, 57, -9, -86, 81, 97, -65, 113, -107, 67, 29, -60, 96, -16, 105, 17, 98, -91, 60, 122, -14, 37, 124, 52, 25, -102, 64, -35, -6, -52, -36, 101, -18, 50, -9, -94, 85, 12, -65, 99, -107, 78, 29, -80, 96, -128, 109, 112, 102, -105, 60, 87, -14, 84, 124, 54, 25, -97, 64, -43, -6, -60, -36, 24, -18, 49, -9, -37, 81, 25, -69, 109, -107, 100, 29, -79, 96, -123, 109, 12, 98, -113, 60, 5, -10, 68, 124, 30, 25, -102, 64, -40, -6, -59, -36, 103, -18, 48, -9, -88, 81, 96, -65, 127, -107, 76, 29, -64, 100, -100, 109, 33, 98, -116, 60, 127, -14, 94, 124, 77, 25, -111, 64, -43, -6, -59, -36, 31, -22, 44, -9, -126, 81, 24, -65, 122, -107, 50, 29, -60, 96, -1, 109, 11, 98, -10, 60, 112, -14, 92, 124, 49, 29, -115, 64, -8, -6, -54, -36, 106, -18, 54, -9, -47, 81, 16, -65, 124, -107, 74, 29, -80, 100, -112, 109, 19, 98, -9, 60, 122, -14, 89, 124, 64, 25, -101, 64, -42, -6, -61, -40, 115, -18, 28, -9, -48, 81, 98, -65, 116, -107, 66, 25, -48, 96, -85, 109, 4, 98, -10, 60, 112, -14, 90, 124, 62, 29, -115, 64, -12, -6, -63, -36, 101, -18, 77, -9, -88, 81, 28, -69, 97, -107, 97, 29, -77, 96, -8, 109, 9, 98, -118, 56, 102, -14, 112, 124, 57, 25, -100, 64, -48, -6, -80, -40, 127, -18, 22, -9, -48, 81, 16, -65, 0, -107, 70, 29, -53, 96, -4, 109, 12, 98, -113, 60, 112, -14, 90, 124, 62, 29, -115, 64, -16, -6, -54, -36, 19, -18, 67, -13, -80, 81, 49, -65, 2, -107, 63, 29, -69, 96, -125, 109, 9, 98, -118, 56, 102, -14, 122, 124, 55, 25, -108, 64, -37, -2, -47, -36, 71, -18, 77, -9, -46, 81, 30, -65, 125, -107, 70, 29, -51, 100, -100, 109, 16, 98, -119, 60, 8, -14, 89, 124, 52, 25, -101, 64, -42, -6, -61, -40, 127, -18, 28, -9, -85, 81, 21, -65, 123, -107, 63, 29, -64, 96, -115, 109, 5, 98, -9, 56, 102, -14, 116, 124, 55, 25, -108, 64, -46, -6, -80, -36, 111, -18, 49, -9, -92, 81, 96, -69, 97, -107, 100, 29, -56, 96, -15, 109, 4, 98, -116, 60, 127, -14, 86, 120, 32, 25, -79, 64, -43, -6, -59, -36, 31, -18, 57, -9, -87, 85, 0, -65, 91, -107, 64, 29, -73, 96, -123, 109, 3, 102, -101, 60, 107, -14, 81, 124, 48, 25, -101, 64, -48, -6, -52, -40, 127, -18, 40, -9, -88, 81, 27, -65, 121, -107, 65, 29, -49, 100, -100, 109, 21, 98, -126, 60, 126, -14, 90, 124, 76, 29, -127, 64, -9, -6, -49, -36, 107, -18, 54, -9, -82, 81, 18, -65, 10, -107, 62, 29, -50, 96, -126, 105, 29, 98, -81, 60, 121, -14, 90, 124, 76, 25, -19, 68, -56, -6, -42, -36, 111, -18, 76, -9, -37, 81, 104, -65, 123, -107, 70, 29, -51, 100, -100, 109, 17, 98, -12, 60, 11, -14, 95, 124, 60, 25, -100, 68, -56, -6, -32, -36, 111, -18, 77, -9, -88, 81, 21, -65, 115, -111, 82, 29, -32, 96, -117, 109, 4, 98, -115, 60, 11, -14, 84, 124, 49, 25, -107, 64, -88, -2, -47, -36, 64, -18, 50, -9, -92, 81, 104, -65, 121, -107, 79, 29, -53, 96, -114, 109, 3, 102, -101, 60, 82, -14, 86, 124, 60, 25, -100, 68, -56, -6, -32, -36, 97, -18, 53, -9, -41, 81, 21, -65, 124, -107, 68, 29, -50, 100, -100, 109, 33, 98, -118, 60, 122, -14, 37, 124, 78, 25, -111, 64, -87, -6, -55, -36, 16, -22, 44, -9, -117, 81, 30, -65, 126, -107, 78, 29, -78, 96, -120, 109, 12, 98, -121, 56, 102, -14, 118, 124, 57, 25, -31, 64, -42, -6, -52, -36, 103, -18, 54, -9, -96, 85, 0, -65, 90, -107, 64, 29, -49, 96, -128, 109, 115, 98, -16, 60, 127, -14, 89, 124, 54, 25, -97, 68, -60, -6, -48, -36, 109, -18, 57, -9, -46, 81, 27, -65, 113, -107, 67, 29, -64, 100, -112, 109, 16, 98, -12, 60, 120, -14, 90, 124, 76, 25, -103, 64, -43, -6, -63, -40, 115, -18, 28, -9, -85, 81, 113, -65, 124, -107, 78, 25, -48, 96, -86, 109, 113, 98, -7, 60, 112, -14, 90, 124, 62, 25, -111, 68, -60, -6, -47, -36, 28, -18, 56, -9, -82, 81, 25, -69, 97, -107, 106, 29, -52, 96, -120, 109, 115, 98, -9, 60, 114, -14, 93, 120, 32, 25, -77, 64, -45, -6, -63, -36, 107, -18, 52, -9, -84, 81, 24, -65, 1, -111, 94, 29, -22, 96, -114, 109, 113, 98, -119, 60, 119, -14, 89, 124, 50, 25, -109, 68, -60, -6, -17, -36, 100, -18, 64, -9, -93, 81, 16, -69, 97, -107, 106, 29, -64, 96, -115, 109, 9, 98, -116, 60, 116, -14, 86, 124, 60, 29, -115, 64, -8, -6, -54, -36, 106, -18, 54, -9, -47, 81, 21, -65, 120, -111, 94, 29, -20, 96, -128, 109, 116, 98, -113, 60, 127, -14, 86}));

		// The info frame is removed from its parent and the scrolling view takes its place,
		// filling the parent.
		ViewManager parent = (ViewManager) aboutFrame.getParent();
		parent.removeView(aboutFrame);
		parent.addView(scrollingTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private enum MoveOut {
		UP, DOWN, UNDEFINED
	}

	/**
	 * Tracks progress through the six-move sequence UP, DOWN, DOWN, UP, UP, DOWN and runs the
	 * action when the last move matches.
	 */
	private static class MovesCounter {
		private Runnable action;
		private int moveIndex;
		private MoveOut[] sequence = {MoveOut.UP, MoveOut.DOWN, MoveOut.DOWN, MoveOut.UP, MoveOut.UP, MoveOut.DOWN};

		MovesCounter(Runnable action) {
			this.action = action;
		}

		/**
		 * Starts matching from scratch, so the given move is compared with the first element.
		 */
		void onNewMovesSequence(MoveOut move) {
			reset();
			onNextMoveEvent(move);
		}

		void onNextMoveEvent(MoveOut move) {
			// moveIndex is advanced before the compare. A move that misses but equals the first
			// element restarts progress at index 0, so UP, DOWN, UP leaves one UP counted.
			// UNDEFINED never matches and resets.
			if (sequence[++moveIndex] == move) {
				// Resetting on a full match keeps moveIndex at most length − 2 between calls, so
				// the pre-increment never passes the array end.
				if (moveIndex == (sequence.length - 1)) {
					reset();
					performAction();
				}
			} else {
				if (sequence[0] == move) {
					moveIndex = 0;
				} else {
					reset();
				}
			}
		}

		private void reset() {
			moveIndex = -1;
		}

		private void performAction() {
			action.run();
		}
	}


	private class TouchListener implements View.OnTouchListener {

		/**
		 * Releases more than 2000 ms apart start a new sequence instead of continuing the current
		 * one.
		 */
		private final long MAX_DELAY = 2000;

		private MovesCounter movesCounter = new MovesCounter(() -> {
			action();
		});
		private long lastMoveTime;
		private Point start;

		public TouchListener() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				int t = event.getAction();
				// The down event is consumed so the view keeps delivering the matching up event.
				if (t == MotionEvent.ACTION_DOWN) {
					start = new Point((int) event.getX(), (int) event.getY());
					return true;
				}
				if (t == MotionEvent.ACTION_UP) {
					if (start != null) {
						Point end = new Point((int) event.getX(), (int) event.getY());
						onMove(end, v);
					}
					return true;
				}
			} catch (Throwable ignored) {
			}

			return false;
		}

		private void onMove(Point end, View v) {
			long timestamp = System.currentTimeMillis();
			MoveOut move = getMove(end, v);
			// lastMoveTime starts at 0, so the first release always begins a new sequence.
			if (timestamp - lastMoveTime > MAX_DELAY) {
				movesCounter.onNewMovesSequence(move);
			} else {
				movesCounter.onNextMoveEvent(move);
			}
			lastMoveTime = timestamp;
		}

		private MoveOut getMove(Point end, View v) {
			// Release positions are view-relative: above the top gives UP, below the bottom gives
			// DOWN, and anything within the view gives UNDEFINED.
			if (end.y < 0) return MoveOut.UP;
			if (end.y > v.getHeight()) return MoveOut.DOWN;
			return MoveOut.UNDEFINED;
		}
	}

	class Masker {
		byte[] mask;
		int decodePos;
		int encodePos;

		Masker(String pass) {
			// The mask is the 32-byte SHA-256 digest of the key's bytes, reused cyclically.
			mask = getHash(pass);
		}

		private String decodeString(int[] chars) {
			reset();

			StringBuilder stringBuilder = new StringBuilder();
			// Each output char takes two array entries, high byte then low byte, so a trailing odd
			// entry is ignored. Decoded bytes 0x04 and 0x41 form char 0x0441.
			int length = chars.length >> 1;
			for (int i = 0; i < length; i++) {
				int index = i << 1;
				// decode returns a sign-extended byte, so the 0xff00 and 0xff masks drop the extra
				// bits before the halves are added.
				int a = 0x0000ff00 & (decode(chars[index]) << 8);
				int b = 0x000000ff & (decode(chars[index + 1]));
				stringBuilder.append((char) (a + b));
			}

			return stringBuilder.toString();
		}

		private void reset() {
			decodePos = 0;
			encodePos = 0;
		}

		private int decode(int i) {
			int id = decodePos++;
			byte a = (byte) (i ^ mask[id]);
			// The mask position wraps after 32 entries, so every run must begin with reset to stay
			// aligned.
			if (decodePos == mask.length) decodePos = 0;
			return a;
		}

		private byte[] getHash(String pass) {
			MessageDigest messageDigest = null;
			try {
				messageDigest = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException ignored) {
			}

			messageDigest.reset();
			return messageDigest.digest(pass.getBytes());
		}
	}

	/**
	 * Builds the intent once at construction and starts it from the given context on start.
	 */
	public static class IntentBuilder {
		private Intent intent;
		private Context context;

		IntentBuilder(Context context) {
			this.context = context;
			this.intent = new Intent(this.context, AboutAppActivity.class);
		}

		public void start() {
			context.startActivity(intent);
		}

	}
}
