package com.welvobex.app.zcksdq.chapter;

import com.welvobex.app.zcksdq.NavigationSubjectActivity;

// SKELETON: to be written (issue 5)
public class ExerciseActivity extends NavigationSubjectActivity {
}
