/*
 * Drives the app under Robolectric through helpers inherited from JobTest, asserting on the Intent
 * each step yields rather than on drawn screens. The tests check four things. Welcome leads to the
 * rotating disk, whose eight sectors and centre button open their screens with the expected title
 * extra. A destroyed activity can be garbage collected. The shared ImageLoader disk cache ends
 * with no more than 300 pictures. Each home tab leaves exactly one tagged fragment visible.
 */
package cn.com.ralnoren.framework.chj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

import cn.com.ralnoren.framework.chj.JobTest;
import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.fragment.FinancialFragment;
import cn.com.ralnoren.framework.chj.fragment.HomeFragment;
import cn.com.ralnoren.framework.chj.fragment.MyFragment;
import cn.com.ralnoren.framework.chj.fragment.ScienceFragment;

public class StartTest extends JobTest {

	@Test
	public void welcomeLeadsToTheDiskWhosePartsAndHomeButtonOpenTheirScreens() throws Exception {
		assertEquals(RotatingDiskActivity.class.getName(), next(start(WelcomeActivity.class)).getComponent().getClassName());

		RotatingDiskActivity disk = start(RotatingDiskActivity.class);
		View rotate = disk.findViewById(R.id.myRotatView);
		// The index is the sector number used in the loop below; the last two sectors both open
		// NotActivity and differ only in their title extra.
		Class<?>[] screens = { NavigationActivity.class, FinancingtTerraceActivity.class, ActiveActivity.class,
				MakerActivity.class, NewPolicyActivity.class, IntellPropertyTrustActivity.class, NotActivity.class,
				NotActivity.class };
		String[] titles = { null, null, null, null, null, "知识产权托管", "空间", "创客社区" };
		// Taps land at 80% of the disk's radius, inside the sector but clear of its rim; for a
		// 400x300 view r = 150 * 0.8 = 120.
		float r = Math.min(rotate.getWidth(), rotate.getHeight()) / 2f * 0.8f;
		for (int part = 0; part < 8; part++) {
			// parts count clockwise from 12 o'clock: tap the middle of each
			double a = Math.toRadians(22.5 + 45 * part);
			// Screen y grows downward, hence the minus on cos. For part 0, a = 22.5°, sin ≈ 0.38
			// and cos ≈ 0.92, so with r = 120 the tap is about 46 px right of and 111 px above the
			// centre.
			float x = (float) (rotate.getWidth() / 2f + r * Math.sin(a));
			float y = (float) (rotate.getHeight() / 2f - r * Math.cos(a));
			long t = SystemClock.uptimeMillis();
			// Down and up share one point and are 50 ms apart, so the view sees a tap, not a drag.
			rotate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			rotate.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			Intent it = next(disk);
			assertEquals(screens[part].getName(), it.getComponent().getClassName());
			assertEquals(titles[part], it.getStringExtra("title"));
		}
		click(disk, R.id.img_btn);
		assertEquals(HomeActivity.class.getName(), next(disk).getComponent().getClassName());
	}

	@Test
	public void aClosedScreenIsLetGo() throws Exception {
		WeakReference<Activity> closed = new WeakReference<>(closedScreen());
		// Runs at most 100 rounds of gc plus a 10 ms sleep, about one second, and stops as soon as
		// the reference clears.
		for (int i = 0; i < 100 && closed.get() != null; i++) {
			System.gc();
			Thread.sleep(10);
		}
		assertNull(closed.get());
	}

	/**
	 * Kept out of the test method so that no local there still holds the controller or activity
	 * while the collector runs.
	 */
	private static Activity closedScreen() {
		return Robolectric.buildActivity(NotActivity.class).setup().pause().stop().destroy().get();
	}

	@Test
	public void theImageCacheKeepsToItsLimitOf300Pictures() throws Exception {
		DiskCache cache = ImageLoader.getInstance().getDiskCache();
		cache.getDirectory().mkdirs(); // made for the test run's first screen, whose storage may be gone
		// Counting 0 through 300 inclusive gives 301 saves, one past the limit.
		for (int i = 0; i <= 300; i++) {
			cache.save(url("img/" + i + ".png"), new ByteArrayInputStream(new byte[] { 1 }), null);
		}
		// the oldest give way (the folder also keeps the cache's journal)
		waitFor(() -> cache.getDirectory().list((dir, name) -> !name.startsWith("journal")).length <= 300);
	}

	@Test
	public void homeTabsShowTheirFragments() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		// radio1 comes last so the home tab is checked again after the other three have been
		// shown.
		int[] radios = { R.id.home_radio2, R.id.home_radio3, R.id.home_radio4, R.id.home_radio1 };
		Class<?>[] tabs = { ScienceFragment.class, FinancialFragment.class, MyFragment.class, HomeFragment.class };
		for (int i = 0; i < 4; i++) {
			((RadioButton) home.findViewById(radios[i])).setChecked(true);
			idle();
			int shown = 0;
			for (Fragment f : new Fragment[] { home.getFragmentManager().findFragmentByTag("f1"),
					home.getFragmentManager().findFragmentByTag("f2"), home.getFragmentManager().findFragmentByTag("f3"),
					home.getFragmentManager().findFragmentByTag("f4") }) {
				if (f != null && f.isVisible()) {
					assertTrue(tabs[i].isInstance(f));
					shown++;
				}
			}
			// An unfound tag gives null and is skipped; exactly one visible match means every
			// other tab's fragment is hidden or absent.
			assertEquals(1, shown);
		}
	}
}
