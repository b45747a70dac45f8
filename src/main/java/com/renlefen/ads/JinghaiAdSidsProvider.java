/*
 * Package-private AdSidsProvider whose constructor takes a context and keeps nothing.
 */
package com.renlefen.ads;

import android.content.Context;

class JinghaiAdSidsProvider implements AdSidsProvider {

	JinghaiAdSidsProvider(Context context) {
	}
}
