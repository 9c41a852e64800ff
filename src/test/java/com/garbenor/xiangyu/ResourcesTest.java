/*
 * Checks under Robolectric, through the application Context, that the app-name string resolves and
 * that Constant.defaultPicResId holds one fixed id whose entry name is default_pic_126.
 */
package com.garbenor.xiangyu;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources that aapt built are the ones the app reads, under the ids that R.java pinned. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void readsItsOwnResources() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Xiangyu", context.getString(R.string.app_name));
		// Comparing the raw id as well as the entry name fails if the generated ids shift, even
		// when the name still matches.
		assertEquals(0x7f0200a3, Constant.defaultPicResId);
		assertEquals("default_pic_126", context.getResources().getResourceEntryName(Constant.defaultPicResId));
	}
}
