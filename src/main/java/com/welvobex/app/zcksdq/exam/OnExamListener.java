/*
 * Defines the callbacks that exam fragments use to get the host's navigation and notification
 * fragments, move between the information, setting and exam screens, and start activities.
 */
package com.welvobex.app.zcksdq.exam;

import android.content.Intent;
import android.view.View;

import com.welvobex.app.zcksdq.INotificationFragment;
import com.welvobex.app.zcksdq.NavigationFragment;

public interface OnExamListener {
	/**
	 * ナビゲーションバーの操作
	 */
	NavigationFragment getNavigationFragment();
	INotificationFragment getNotificationFragment();

	/**
	 * 情報画面に戻る
	 * @param view
	 */
	public void onBackToInformation(View view);

	/**
	 * 試験開始
	 * @param view
	 */
	public void onStartExam(View view);

	/**
	 * 試験設定画面へ
	 */
	public void onGotoSetting();

	/**
	 * 画面遷移
	 * @param intent
	 */
	void onStartActivity(Intent intent);

}
