package io.rong.app.activity;

import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import io.rong.app.R;
import io.rong.app.ZXLTheme;

public abstract class BaseActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Volume keys change media volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		getSupportActionBar().setLogo(R.drawable.zxl_bar_logo);
		
		// Uses the title color as it stands at creation; later config changes don't recolor open
		// screens.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ZXLTheme.title_background));
	}
}
