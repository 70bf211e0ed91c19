package de.Selnonia.Slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.Selnonia.Note.R;

/**
 * A drawer of controls: its child with the id content shows only while it is open; tapping its
 * child with the id handle opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.content).setVisibility(GONE);
		findViewById(R.id.handle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.content).setVisibility(isOpened() ? GONE : VISIBLE);
			}
		});
	}

	public boolean isOpened() {
		return findViewById(R.id.content).getVisibility() == VISIBLE;
	}

	public void animateOpen() {
		findViewById(R.id.content).setVisibility(VISIBLE);
	}
}
