package com.quavodor.school.common;

import com.quavodor.school.R;

import java.util.HashMap;
import java.util.Map;

/** How subjects are drawn: the icon of each subject id. */
public class SubjectDesignConstants {

	/** Subject id to icon; a subject without its own icon gets the plain subject icon. */
	public static final Map<Integer, Integer> SUBJECT_ID_IMAGE_MAP = new HashMap<Integer, Integer>() {
		@Override
		public Integer get(Object subjectId) {
			Integer icon = super.get(subjectId);
			return icon == null ? R.drawable.subject_icon_default : icon;
		}
	};
}
