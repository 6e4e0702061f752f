package us.belberen.falklandislandsmaps;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Glide options for the app: bitmaps are decoded in ARGB_8888 format.
 */

public class GlideConfiguration implements a {

	@Override
	public final void a(GlideBuilder builder) {
		// Each pixel then takes 4 bytes, so a 100x100 bitmap needs 40,000 bytes.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}

}
