package com.quavodor.school.modules.content.model.data;

import com.quavodor.school.application.model.data.AppData;

/**
 * Study content delivered as a whole (a chapter's lessons, a board paper with its solutions),
 * kept by the application while its screen is open.
 */
public class QuavodorContent extends AppData {
}
