package com.welvobex.app.zcksdq.subject;

import com.welvobex.app.zcksdq.NavigationActivity;

// SKELETON: to be written (issue 8)
public class SubjectSelectActivity extends NavigationActivity {
}
