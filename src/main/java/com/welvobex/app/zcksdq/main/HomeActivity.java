package com.welvobex.app.zcksdq.main;

import com.welvobex.app.zcksdq.NavigationActivity;
import com.welvobex.app.zcksdq.subject.model.SubjectItem;

// SKELETON: to be written (issue 4)
public class HomeActivity extends NavigationActivity {
    public void changeSubject(SubjectItem item) {
    }
}
