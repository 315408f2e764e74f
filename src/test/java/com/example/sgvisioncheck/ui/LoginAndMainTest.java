/*
 * Drives the login and main screens under Robolectric against a school server that is started
 * before each test and stopped after it. The login tests type credentials, click, then wait for
 * one of two outcomes: the screen finishes, MainActivity is started and account id 7 is stored, or
 * a toast shows the server's refusal and no id is stored. The main-screen test loads grades and
 * classes, selects a grade through its chip and opens one class's detail screen, checking the
 * extra it carries.
 */
package com.example.sgvisioncheck.ui;

import static com.example.sgvisioncheck.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sgvisioncheck.AppTestSupport;
import com.example.sgvisioncheck.bean.GradeInfo;
import com.example.sgvisioncheck.common.SPUtil;
import com.example.sgvisioncheck.ui.activity.DetailActivity;
import com.example.sgvisioncheck.ui.activity.LoginActivity;
import com.example.sgvisioncheck.ui.activity.MainActivity;
import com.jmwyw.sgvisioncheckks.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginAndMainTest {
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it.
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the screen through setup (create, start, resume), fills both fields and clicks. It
     * returns at once, so callers must await the outcome.
     */
    private LoginActivity logIn(String account, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void logInOpensMainAndKeepsAccountId() {
        LoginActivity login = logIn("teacher", "vision123");
        // Login completes asynchronously; finishing is the first visible sign that it succeeded.
        await("main screen", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, SPUtil.instance.getAccountId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordIsRefusedWithServerMessage() {
        LoginActivity login = logIn("teacher", "wrong");
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An unset account id reads 0, so a refused login has written nothing.
        assertEquals(0, SPUtil.instance.getAccountId(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void mainListsGradesAndClassesAndOpensClass() {
        // Stands in for a successful login, which the main screen relies on to load its data.
        SPUtil.instance.setAccountId(RuntimeEnvironment.getApplication(), 7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grades = main.findViewById(R.id.rv_class);
        GridView classes = main.findViewById(R.id.gv_grade);
        // The class grid already holds 3 entries before any grade is picked.
        await("grades and classes", () -> grades.getAdapter() != null && classes.getAdapter() != null
                && classes.getAdapter().getCount() == 3);
        assertEquals("实验小学", ((TextView) main.findViewById(R.id.tv_scname)).getText().toString());
        assertEquals(3, grades.getAdapter().getItemCount());

        // Pick the grade "一年级": its two classes, with their tested/untested counts.
        grades.measure(0, 0);
        // A RecyclerView creates child views only after measure and layout, so without these calls
        // findViewByPosition would return null.
        grades.layout(0, 0, 1000, 100);
        // Position 1 of the three grade chips is "一年级".
        View chip = grades.getLayoutManager().findViewByPosition(1);
        assertEquals("一年级", ((TextView) chip.findViewById(R.id.tv_name)).getText().toString());
        chip.performClick();
        await("classes of the grade", () -> classes.getAdapter().getCount() == 2);
        View card = classes.getAdapter().getView(1, null, classes);
        assertEquals("一年级2班", ((TextView) card.findViewById(R.id.tv_gname)).getText().toString());
        // Of the two students expected in this class, one is still untested.
        assertEquals("未测：1人", ((TextView) card.findViewById(R.id.tv_surplus_count)).getText().toString());

        // The click starts DetailActivity synchronously, so the next started intent can be read
        // without waiting.
        classes.performItemClick(card, 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // The class travels as a serializable GradeInfo under the "grade" key; id 102 is the
        // second class of the grade.
        assertEquals(102, ((GradeInfo) next.getSerializableExtra("grade")).getId());
    }
}
