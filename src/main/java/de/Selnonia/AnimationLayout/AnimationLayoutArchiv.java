package de.Selnonia.AnimationLayout;

import android.content.Context;
import android.util.AttributeSet;

import de.Selnonia.Note.R;

/**
 * The archive's layout with its sidebar menu, as the cart's with the archive's child ids.
 */
public class AnimationLayoutArchiv extends AnimationLayoutWk {

	public AnimationLayoutArchiv(Context context, AttributeSet attrs) {
		super(context, attrs);
		sidebarId = R.id.animation_layout_sidebar_archiv;
		contentId = R.id.animation_layout_content_archiv;
	}
}
