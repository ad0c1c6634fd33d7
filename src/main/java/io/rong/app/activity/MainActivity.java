/*
 * Shows ContactsFragment in the body container on the themed background. The fragment is added
 * only on first creation, because after a recreation the fragment manager restores the one that is
 * already there.
 */
package io.rong.app.activity;

import android.os.Bundle;

import io.rong.app.R;
import io.rong.app.ZXLTheme;
import io.rong.app.fragment.ContactsFragment;

/**
 * IM home: the organisation tree with the friend and discussion entries on top.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxl_activity_body);
		findViewById(R.id.lay_body).setBackgroundColor(ZXLTheme.background);
		getSupportActionBar().setTitle(R.string.zxl_contacts);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.lay_body, new ContactsFragment()).commit();
		}
	}
}
