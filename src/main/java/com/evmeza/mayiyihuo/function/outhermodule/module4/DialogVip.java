/*
 * Shows a VIP prompt dialog with a close icon and one action button. The close icon only dismisses
 * it. The action button first calls the optional VipDialogOperationListener set through
 * setDelegate, then dismisses.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module4;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;

public class DialogVip extends Dialog {
	
	Context context;
	
	ImageView img_close;
	TextView txtOperation;
	
	VipDialogOperationListener delegate;
	public interface VipDialogOperationListener
	{
		void onOperationClick();
	}

	public DialogVip(Context context, int theme) {
		super(context,theme);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountframe_index_vip_window);
		initview();
	}

	private void initview() {
		img_close = (ImageView) findViewById(R.id.img_close);
		txtOperation = (TextView) findViewById(R.id.btn_operation);
		
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		txtOperation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener may be absent and the dialog still closes. Because the call comes
				// before dismiss, the listener runs while the dialog is still showing.
				if(delegate!=null){
					delegate.onOperationClick();
				}
				dismiss();
			}
		});
	}

	public void setDelegate(VipDialogOperationListener delegate) {
		this.delegate = delegate;
	}


}
