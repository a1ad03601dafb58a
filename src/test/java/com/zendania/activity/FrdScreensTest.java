package com.zendania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.zendania.securecall.R;
import com.zendania.uicompoent.view.customwidget.SideBar;
import com.zendania.util.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrdScreensTest {

    @Test
    public void friendProfileAndSettingScreensOpenWithTheirViews() {
        assertNotNull(Robolectric.buildActivity(AddFrdActivity.class).setup().get().findViewById(R.id.recommond_list));
        Intent home = new Intent().putExtra(SomeoneHomePageActivity.KEY_UID, "42");
        assertNotNull(Robolectric.buildActivity(SomeoneHomePageActivity.class, home).setup().get()
                .findViewById(R.id.plMessage_list));
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertSame(setting, SettingActivity.Setting);

        PersonalHomePageActivity profile = Robolectric.buildActivity(PersonalHomePageActivity.class).setup().get();
        assertSame(profile, SettingActivity.Setting);
        profile.findViewById(R.id.user_name_card).performClick();
        assertEquals(SetNicnameActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        ApplicationSettingActivity settings = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.cb_no_disturb)).setChecked(true);
        assertTrue(UserInfoUtil.getNoDisturb(settings));

        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        assertTrue(friends.findViewById(R.id.friendlist_sideBar) instanceof SideBar);
    }
}
