/*
 * Lists the choice state's options in a dialog. A tap on an option selects it, closes the dialog
 * and hands control back to the flow controller. Cancelling is handled by a separate listener that
 * the controller attaches.
 */
package com.soltenia.speedx;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soltenia.speedx.challenge.GameDialog;
import com.zeemote.zc.ui.UserChoiceState;

/**
 * Implements dialog originated from user choice state.
 */
final class ChoiceDialog extends GameDialog implements AdapterView.OnItemClickListener {

	final StateFlowController flow;
	private UserChoiceState choice;
	private ListView list;

	public ChoiceDialog(StateFlowController flow, GameActivity activity, UserChoiceState choice) {
		super(activity, false);
		this.flow = flow;
		this.choice = choice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(choice.getTitle());

		list = new ListView(getContext());
		list.setBackgroundColor(Color.rgb(34, 34, 34));
		list.setAdapter(new ArrayAdapter<String>(getContext(), 
                R.layout.select_item, 
                choice.getChoiceList()));
		list.setOnItemClickListener(this);

		addContent(list);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		// The selection has to come before processCurrentState(false), which reads the state
		// manager's current state afresh.
		choice.select(pos);
		dismiss();
		flow.processCurrentState(false);
	}

	@Override
	protected View getContentRoot() {
		// Returns the list's first child row, which is null until the adapter's rows have been
		// laid out.
		return list.getChildAt(0);
	}

}
