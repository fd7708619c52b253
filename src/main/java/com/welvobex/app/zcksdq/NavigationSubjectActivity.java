/*
 * Navigation screen bound to one subject, built from the launching intent's extras.
 */
package com.welvobex.app.zcksdq;

import android.content.Intent;
import android.os.Bundle;

import com.welvobex.app.zcksdq.subject.model.SubjectItem;

public class NavigationSubjectActivity extends NavigationActivity {

  private SubjectItem _subject;

  public SubjectItem getSubject() {
    return _subject;
  }

  /**
   * A subject is created only when both id and title are present; otherwise getSubject returns
   * null. A missing parent becomes -1, and infos is null when no register list was passed.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    long id = intent.getLongExtra(Const.SUBJECT_ID_KEY, 0);
    String title = intent.getStringExtra(Const.SUBJECT_CONTENT_KEY);
    long pid = intent.getLongExtra(Const.SUBJECT_PARENT_KEY, -1);
    if (id != 0 && title != null) {
      _subject = new SubjectItem(id, title);
      _subject.parent = pid;
      _subject.infos = intent.getParcelableArrayListExtra(Const.SUBJECT_REGISTER_KEY);
    }
  }

  public void verifySubject() {

  }

}
