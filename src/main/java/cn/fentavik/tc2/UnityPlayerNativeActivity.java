/*
 * Starts the game and passes each Android lifecycle callback, plus onActivityResult, to one Fiap
 * after the platform's own handling runs. onCreate sets Wrapper.mActivity before the Fiap is
 * built, so anything that reaches Wrapper from Fiap.Create already finds the activity.
 */
package cn.fentavik.tc2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.fentavik.Fiap;

//游戏的启动Activity：把生命周期转给Fiap（不含Unity引擎画面）
public class UnityPlayerNativeActivity extends Activity {

	/**
	 * Lists the callbacks this activity forwards, each named after the Activity method it mirrors.
	 */
	public interface LifeCycle {
		void Create();

		void Start();

		void Restart();

		void Resume();

		void Pause();

		void Stop();

		void Destory();

		void ActivityResult(int requestCode, int resultCode, Intent data);
	}

	//游戏通过它调用 android_pay
	public Fiap mFiap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the Fiap is created; Wrapper.getAppInfo reads manifest meta-data
		// through this field.
		Wrapper.mActivity = this;
		mFiap = new Fiap();
		mFiap.Create();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mFiap.Start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mFiap.Restart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFiap.Resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mFiap.Pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mFiap.Stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFiap.Destory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFiap.ActivityResult(requestCode, resultCode, data);
	}
}
