package com.bribetor.hfyc.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.bribetor.hfyc.R;
import com.bribetor.hfyc.ui.act.ActFragment;
import com.bribetor.hfyc.ui.index.IndexFragment;
import com.bribetor.hfyc.ui.index.MainFragment;
import com.bribetor.hfyc.ui.mine.MineFragment;
import com.bribetor.hfyc.utils.CompleteQuit;
import com.bribetor.hfyc.utils.Constants;

/**
 * 主界面：底部四个标签(首页、流量超市、活动、我的)，
 * 每次启动和恢复时显示 Constants.indexStr 指定的标签页
 * ("0" 首页 IndexFragment，"1" 流量超市 MainFragment，"2" 活动 ActFragment，"3" 我的 MineFragment)。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** 当前主界面，登录后由登录页关闭重开 */
	public static MainActivity mactivity;

	private Button[] tabBtns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mactivity = this;
		// The activity is registered here so CompleteQuit can close it with the others. onDestroy
		// unregisters it.
		CompleteQuit.getInstance().addActivity(this);
		tabBtns = new Button[] { (Button) findViewById(R.id.btn_main),
				(Button) findViewById(R.id.btn_flow_market),
				(Button) findViewById(R.id.btn_act),
				(Button) findViewById(R.id.btn_mine) };
		for (Button btn : tabBtns) {
			btn.setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompleteQuit.getInstance().removeActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// showTab also runs in onStart so a tab chosen elsewhere through Constants.indexStr shows
		// on return.
		showTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running twice with onStart is harmless. The second call finds the existing fragment and
		// only shows it.
		showTab();
	}

	/**
	 * 点击底部标签：记下所选标签并显示
	 */
	public void onClick(View v) {
		// The order of tabBtns fixes the codes "0" to "3" that newTab and showTab use.
		for (int i = 0; i < tabBtns.length; i++) {
			if (tabBtns[i] == v) {
				Constants.indexStr = String.valueOf(i);
			}
		}
		showTab();
	}

	/**
	 * 显示 Constants.indexStr 指定的标签页，其余隐藏；标签页首次显示时才创建
	 */
	private void showTab() {
		// A null or unknown indexStr falls back to tab 0.
		int index = 0;
		for (int i = 0; i < tabBtns.length; i++) {
			if (String.valueOf(i).equals(Constants.indexStr)) {
				index = i;
			}
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < tabBtns.length; i++) {
			// The "tab0" to "tab3" tags let the manager find fragments it restored, so they are
			// not added twice.
			Fragment fragment = fm.findFragmentByTag("tab" + i);
			tabBtns[i].setSelected(i == index);
			if (i != index) {
				if (fragment != null) {
					ft.hide(fragment);
				}
			} else if (fragment == null) {
				ft.add(R.id.fragment_container, newTab(i), "tab" + i);
			} else {
				ft.show(fragment);
			}
		}
		ft.commit();
		// The commit runs at once, so the next showTab call (for example onResume right after
		// onStart) finds the added fragment instead of adding a duplicate.
		fm.executePendingTransactions();
	}

	/**
	 * The default covers index 0 and any other value.
	 */
	private Fragment newTab(int index) {
		switch (index) {
		case 1:
			return new MainFragment();
		case 2:
			return new ActFragment();
		case 3:
			return new MineFragment();
		default:
			return new IndexFragment();
		}
	}
}
