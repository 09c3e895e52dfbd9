/*
 * Checks the invoice-check form MCheck: how it is reached from the home app grid, the province
 * spinner filled from the bundled cityjson.json, which rows an invoice code reveals, the captcha
 * image, the date dialog, reset, and closing. CheckSteps opens the form, picks a province, types
 * into fields and reads the error set on a field; most assertions then compare rows(c) with an
 * expected pattern. rows reduces the form to one 0/1 character per entry of ROWS, so a single
 * string covers every row. tearDown clears the CheckSteps proxy, so a test that cut off the query
 * service does not leave it cut off for the next.
 */
package com.calderio.tax.jobs;

import static com.calderio.tax.jobs.CheckSteps.error;
import static com.calderio.tax.jobs.CheckSteps.field;
import static com.calderio.tax.jobs.CheckSteps.shown;
import static com.calderio.tax.jobs.CheckSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calderio.tax.AppHost;
import com.calderio.tax.HostedTest;
import com.calderio.tax.info.R;
import com.calderio.tax.info.modules.MCheck;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckFormTest extends HostedTest {
    /**
     * The order fixes the meaning of each character of rows(), e.g. "1001001" shows only the
     * first, fourth and seventh rows.
     */
    static final int[] ROWS = {R.id.llnsrsbh, R.id.llkpje, R.id.llfpmm, R.id.llyzm, R.id.llkprq, R.id.llkpdw, R.id.llfplx};

    @After
    public void tearDown() {
        CheckSteps.proxy(null);
    }

    /** The rows shown, as a string of 0/1 in the order of ROWS. */
    static String rows(MCheck c) {
        StringBuilder s = new StringBuilder();
        for (int id : ROWS) {
            // Each character comes from CheckSteps.shown for that row id.
            s.append(shown(c, id) ? '1' : '0');
        }
        return s.toString();
    }

    @Test
    public void appGridOpensTheFormWithTheProvincesOfTheAsset() throws Exception {
        GridView grid = HomeAppGridTest.grid(AppHost.login("zhaoliu", "123456"));
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Grid children are matched by view id against the drawable fpjb, and every match is
            // clicked.
            if (grid.getChildAt(i).getId() == R.drawable.fpjb) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
            }
        }
        MCheck check = AppHost.follow(MCheck.class);

        List<String> names = new ArrayList<>();
        // Reads the province names from the data array of cityjson.json, in file order; the
        // spinner must list exactly these, in the same order.
        for (JsonElement p : JsonParser.parseReader(new InputStreamReader(check.getAssets().open("cityjson.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data")) {
            names.add(p.getAsJsonObject().get("name").getAsString());
        }
        Spinner sp = (Spinner) check.findViewById(R.id.info_address_sp);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < sp.getCount(); i++) {
            items.add(sp.getItemAtPosition(i));
        }
        assertEquals(names, items);
        assertEquals("请选择省份", sp.getPrompt());
        // No optional row shows until a code identifies a region, while the code and number fields
        // show from the start.
        assertEquals("0000000", rows(check));
        assertTrue(shown(check, R.id.tax_edtcode) && shown(check, R.id.tax_edtnum));
    }

    @Test
    public void theCodeDigitsPickTheRegionWhoseRulesShowTheRows() {
        MCheck c = CheckSteps.open();
        CheckSteps.province(c, "江苏");
        type(c, R.id.tax_edtcode, "132011234567"); // 12 digits: tax type, province 32, area 01 -> 江苏 国税
        assertNull(error(c, R.id.tax_edtcode));
        // The first, fourth and seventh rows show.
        assertEquals("1001001", rows(c));
        assertEquals("请输入销货方纳税人识别号", field(c, R.id.tax_edtnsrsbh).getHint().toString());
        Spinner kinds = (Spinner) c.findViewById(R.id.spfplx);
        // The invoice-type spinner has two entries; the second is read by position 1.
        assertEquals(2, kinds.getCount());
        assertEquals("增值税专用发票", kinds.getItemAtPosition(1));

        type(c, R.id.tax_edtcode, "3202123456"); // 10 digits: province 32, area 02 -> the city 无锡 has its own rules
        assertNull(error(c, R.id.tax_edtcode));
        // Only the first six rows are compared, leaving out the type row.
        assertEquals("010101", rows(c).substring(0, 6));
        type(c, R.id.tax_edtcode, "232011234567"); // tax type 2 -> 江苏 地税
        assertEquals("001010", rows(c).substring(0, 6));

        type(c, R.id.tax_edtcode, "199001234567");
        // Unknown codes, codes of another province and twelve-digit codes with a bad first digit
        // each set their own error on the code field.
        assertEquals("无法识别此发票！", error(c, R.id.tax_edtcode));
        type(c, R.id.tax_edtcode, "133001234567");
        assertEquals("该发票不属于此地区发票，请选择正确的发票省份!", error(c, R.id.tax_edtcode));
        type(c, R.id.tax_edtcode, "332001234567");
        assertEquals("12位发票代码首位只能为1或2！", error(c, R.id.tax_edtcode));
        CheckSteps.province(c, "浙江");
        type(c, R.id.tax_edtcode, "133001234567");
        assertEquals("该地区暂未开通国税发票", error(c, R.id.tax_edtcode));
        // A rejected code also hides every row.
        assertEquals("0000000", rows(c));

        // 浙江 地税: each invoice type brings its own rules
        type(c, R.id.tax_edtcode, "233011234567");
        assertNull(error(c, R.id.tax_edtcode));
        assertEquals("0001001", rows(c));
        CheckSteps.pick(kinds, "机打发票");
        // Machine-printed invoices add the second and third rows and relabel the password row.
        assertEquals("0111001", rows(c));
        assertEquals("查询码", ((TextView) c.findViewById(R.id.tv_mm)).getText().toString());
        assertEquals("请输入查询码", field(c, R.id.etx_fpmm).getHint().toString());
        CheckSteps.pick(kinds, "定额发票");
        // Switching back to quota invoices drops those rows again.
        assertEquals("0001001", rows(c));

        type(c, R.id.tax_edtcode, "23301"); // neither 10 nor 12 digits: no region, no rows
        assertEquals("0000000", rows(c));
    }

    @Test
    public void captchaLoadsFromTheQueryServiceAndReloadsOnTap() throws Exception {
        MCheck c = CheckSteps.open();
        CheckSteps.province(c, "北京");
        type(c, R.id.tax_edtcode, "211051234567");
        assertTrue(shown(c, R.id.llyzm));
        // A null previous picture just waits for the first captcha; its text has four characters.
        String first = CheckSteps.captchaAfter(c, null);
        assertEquals(4, first.length());

        Object picture = CheckSteps.captchaPicture(c);
        c.findViewById(R.id.imgv_yzm).performClick();
        // A tap on the image shows the progress view while a new captcha loads.
        assertTrue(shown(c, R.id.yzm_progress));
        CheckSteps.captchaAfter(c, picture);

        CheckSteps.proxy(CheckSteps.closedPort()); // the query service cannot be reached
        c.findViewById(R.id.imgv_yzm).performClick();
        // Waits for the failure toast; afterwards the image view is back, the progress view hidden
        // and no picture set.
        AppHost.waitFor("the failure toast", () -> "获取验证码失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(c, R.id.imgv_yzm));
        assertFalse(shown(c, R.id.yzm_progress));
        assertNull(CheckSteps.captchaPicture(c));
    }

    @Test
    public void theDateDialogWritesTheDateAsYearMonthDay() {
        MCheck c = CheckSteps.open();
        CheckSteps.province(c, "北京");
        type(c, R.id.tax_edtcode, "211001234567"); // 北京 地税: date row
        assertTrue(shown(c, R.id.llkprq));
        // DatePicker months count from 0, so month 2 is written as 03 and month 10 as 11, with the
        // day unchanged.
        String[] want = {"2023-03-01", "2023-11-20"};
        int[][] dates = {{2023, 2, 1}, {2023, 10, 20}};
        for (int i = 0; i < dates.length; i++) {
            c.findViewById(R.id.etx_kprq).performClick();
            DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            d.updateDate(dates[i][0], dates[i][1], dates[i][2]);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Gives the dialog's callback 20 ms to write the field.
            AppHost.runFor(20);
            assertEquals(want[i], field(c, R.id.etx_kprq).getText().toString());
        }
    }

    @Test
    public void resetEmptiesTheFieldsAndTitleButtonOrBackClose() {
        MCheck c = CheckSteps.open();
        CheckSteps.province(c, "北京");
        type(c, R.id.tax_edtcode, "111001900222");
        type(c, R.id.tax_edtnum, "30000003");
        type(c, R.id.tax_edtmoney, "730.20");
        type(c, R.id.tax_edtnsrsbh, "320500000000777");
        c.findViewById(R.id.tax_reset).performClick();
        for (int id : new int[]{R.id.tax_edtcode, R.id.tax_edtnum, R.id.tax_edtmoney, R.id.tax_edtnsrsbh}) {
            assertEquals("", field(c, id).getText().toString());
        }
        // Reset empties the text fields but keeps the province.
        assertEquals("北京", ((Spinner) c.findViewById(R.id.info_address_sp)).getSelectedItem());

        CheckSteps.titleButton(c);
        assertTrue(c.isFinishing());
        MCheck again = CheckSteps.open();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        // A back key on a freshly opened form finishes it, with the result panel down_infoll left
        // gone.
        assertEquals(View.GONE, again.findViewById(R.id.down_infoll).getVisibility());
    }
}
