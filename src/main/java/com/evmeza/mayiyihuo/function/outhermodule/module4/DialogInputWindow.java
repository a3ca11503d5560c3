/*
 * Shows a dialog that asks the logged-in user to confirm their mobile number with a verification
 * code, and passes each button press to a listener. The host builds it with a theme and a
 * position, sets a DialogOperationListener, then shows it. onCreate inflates the layout, wires the
 * buttons and calls onDisplay with that position once. Sending and checking the code are left to
 * the listener, which receives the send button and the code field themselves.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.util.ToastMaster;

public class DialogInputWindow extends Dialog {
	
	Context context;
	int position;
	
	TextView txtCancel,txtOk,txt_msg,txt_send_verify,txt_verify;
	
	DialogOperationListener delegate;
	public interface DialogOperationListener
	{
		void sendVerify(TextView button);
		void onDisplay(int position);
		void onOperationClick(TextView txt_verify);
	}

	public DialogInputWindow(Context context, int theme,int position) {
		super(context,theme);
		this.context = context;
		this.position = position;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_convert_window);
		initview();
	}

	private void initview() {
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		txt_send_verify = (TextView) findViewById(R.id.txt_send_verify);
		txt_verify = (TextView) findViewById(R.id.txt_verify);
		
		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtOk = (TextView) findViewById(R.id.txtOk);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// onDisplay fires only here, during onCreate, so a listener set after the dialog is first
		// shown never receives it.
		if(delegate!=null){
			delegate.onDisplay(position);
		}
		txt_send_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(delegate!=null){
					delegate.sendVerify(txt_send_verify);
				}
			}
		});
		
		txtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty code field keeps the dialog open with a toast and skips the listener.
				// The text is not trimmed, so spaces count as input.
				if(txt_verify.getText().length()==0){
					ToastMaster.showMiddleToast(context, "请输入验证码");
					return;
				}
				
				if(delegate!=null){
					delegate.onOperationClick(txt_verify);
				}
				dismiss();
			}
		});
		
		txt_msg.setText("为保障您的账户安全，需验证手机号，点击发送向您的手机号 "+SApplication.getInstance().loginUser.getMobile() +" 发送验证码");
	}

	public void setDelegate(DialogOperationListener delegate) {
		this.delegate = delegate;
	}


}
