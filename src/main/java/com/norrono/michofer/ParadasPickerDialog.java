/*
 * A borderless dialog with a number picker for choosing a stop count from 1 to 5. The picker
 * starts at the count stored in Config, and the accept button writes the chosen value back to
 * Config and dismisses. Closing the dialog any other way leaves the stored count unchanged.
 */
package com.norrono.michofer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;

import com.norrono.michofer.utils.Config;

import net.simonvt.numberpicker.NumberPicker;

public class ParadasPickerDialog extends Dialog{
	
	Datos_servicio_dos activity;
	Config config;
	
	/**
	 * The activity is kept so onCreate can build Config from it.
	 */
	public ParadasPickerDialog(Datos_servicio_dos activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.numberpicker);
		// Wrap-content size and a transparent window background leave only the layout's own
		// drawing visible.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		config = new Config(activity);
	    final NumberPicker np = (NumberPicker) findViewById(R.id.numberPicker);
	    // The range is set before the stored count is applied to the picker.
	    np.setMaxValue(5);
	    np.setMinValue(1);
	    np.setValue(config.getNo_paradas());
	    np.setFocusable(true);
	    np.setFocusableInTouchMode(true);
	    
	    
	    ImageButton ib = (ImageButton) findViewById(R.id.buttonAceptarNumberPickerdialog);
	    ib.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				config.setNo_paradas(np.getValue());
				dismiss();
			}
		});
	}
}
