/*
 * Returns true for every long press, consuming it so it goes no further.
 */
package com.mellelia.jackpot.web;

import android.view.View;

class LongClickBlocker implements View.OnLongClickListener {
	@Override
	public boolean onLongClick(View v) {
		return true;
	}
}
