/*
 * Drives a sale. Sales sends an unconfirmed AddPoints enquiry and starts SalesAdd with the points
 * the sale would earn. SalesAdd's sure button sends the confirmed request and starts Make_Sure
 * with the summary. The balances read from the server show that only the confirmed call adds
 * points. Each test starts from a fresh server, so C100 holds 500.
 */
package com.jalriren.eg.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SalesTest extends JobTest {
    Sales sales;

    @Before
    public void openSales() throws Exception {
        logIn();
        sales = Robolectric.buildActivity(Sales.class).setup().get();
    }

    Intent sell(String customer, String invoice, String total) throws Exception {
        type(sales, R.id.code_client, customer);
        type(sales, R.id.invoice_num, invoice);
        type(sales, R.id.invoice_total, total);
        sales.findViewById(R.id.added).performClick();
        // Fails unless the enquiry led to SalesAdd, and returns its intent with the extras from
        // the server's reply.
        return started(sales, SalesAdd.class);
    }

    @Test
    public void saleIsRecordedFromSalesThroughSalesAddToMakeSure() throws Exception {
        Spinner packages = sales.findViewById(R.id.nice_spinner);
        // The spinner's items come from the package list that the AUTH reply in logIn stored.
        assertEquals("الباقة الفضية", packages.getAdapter().getItem(0));
        Intent enquiry = sell("C100", "S-1001", "300");
        // 300 at the first package's rate of 5 per 100 gives 300 × 5 / 100 = 15.
        assertEquals("15", enquiry.getStringExtra("Points"));
        assertEquals("300", enquiry.getStringExtra("Paid"));
        // The enquiry records nothing, so the balance stays at 500 until the confirmation.
        assertEquals(500, rewards.points("C100"));

        SalesAdd confirm = Robolectric.buildActivity(SalesAdd.class, enquiry).setup().get();
        assertEquals("أحمد علي ", view(confirm, R.id.nameClint).getText().toString());
        confirm.findViewById(R.id.sure).performClick();
        Intent done = started(confirm, Make_Sure.class);
        assertEquals(515, rewards.points("C100"));

        Make_Sure summary = Robolectric.buildActivity(Make_Sure.class, done).setup().get();
        assertEquals("15 نقطه ", view(summary, R.id.PointNumber).getText().toString());
        assertEquals("  C100 ", view(summary, R.id.NumClint).getText().toString());
        summary.findViewById(R.id.back_sales).performClick();
        started(summary, Sales.class);
        confirm.findViewById(R.id.Cancellation).performClick();
        started(confirm, Register.class);
    }

    @Test
    public void theChosenPackageIsSentAndHeldForTheConfirmingCall() throws Exception {
        Spinner packages = sales.findViewById(R.id.nice_spinner);
        packages.setSelection(1);
        // Spinner reports a selection through a posted callback, so the looper is idled to deliver
        // it before the sale is sent.
        shadowOf(sales.getMainLooper()).idle();
        Intent enquiry = sell("C100", "S-1002", "300");
        // The second package earns 10 per 100: 300 × 10 / 100 = 30.
        assertEquals("30", enquiry.getStringExtra("Points"));

        SalesAdd confirm = Robolectric.buildActivity(SalesAdd.class, enquiry).setup().get();
        confirm.findViewById(R.id.sure).performClick();
        // The server holds the enquiry's package under partner and invoice until the confirmation,
        // which earns 30 with it, taking 500 to 530.
        assertEquals("30", started(confirm, Make_Sure.class).getStringExtra("Points"));
        assertEquals(530, rewards.points("C100"));
    }

    @Test
    public void fieldChecksSendNothing() {
        type(sales, R.id.code_client, "C100");
        type(sales, R.id.invoice_num, "S1");
        sales.findViewById(R.id.added).performClick();
        assertEquals("من فضلك ادخل رقم الفاتوره", view(sales, R.id.invoice_num).getError().toString());

        type(sales, R.id.invoice_num, "S-1003");
        type(sales, R.id.invoice_total, "300");
        // Clearing the paid amount while the other fields are valid brings up that field's own
        // error.
        type(sales, R.id.amount_total, "");
        sales.findViewById(R.id.added).performClick();
        assertEquals("من فضلك ادخل اجمالي المبلغ المدفوع", view(sales, R.id.amount_total).getError().toString());

        type(sales, R.id.amount_total, "299");
        // 299 paid is below the 300 total, so the screen refuses it.
        sales.findViewById(R.id.added).performClick();
        assertEquals("يجب ان يكون المبلغ المدفوع اكبر من قيمة الفاتوره ", view(sales, R.id.amount_total).getError().toString());
        assertEquals(View.GONE, sales.findViewById(R.id.SalesProgress).getVisibility());
    }

    @Test
    public void failedRequestsGiveTheFormsBack() throws Exception {
        SalesAdd confirm = Robolectric.buildActivity(SalesAdd.class, sell("C100", "S-1006", "300")).setup().get();
        rewards.stop();
        confirm.findViewById(R.id.sure).performClick();
        // With the server gone, the confirmation fails and the confirm block shows again; the
        // enquiry on Sales then fails the same way.
        waitFor(() -> confirm.findViewById(R.id.AddedConfirme).getVisibility() == View.VISIBLE);

        sales.findViewById(R.id.added).performClick();
        waitFor(() -> sales.findViewById(R.id.added).getVisibility() == View.VISIBLE);
        assertTrue(view(sales, R.id.code_client).isEnabled());
    }

    @Test
    public void serviceErrorsGoOnTheirFields() throws Exception {
        // Each case breaks one check, in the order the server makes them: unknown customer,
        // existing invoice, then an amount under its minimum purchase.
        String[][] cases = {
                {"C999", "S-1004", "300", "كود العميل غير صحيح"},
                {"C100", "OLD1", "300", "رقم الفاتورة مستخدم مسبقا"},
                {"C100", "S-1005", "49", "قيمة الفاتورة اقل من الحد الادنى للمشتريات"},
        };
        int[] fields = {R.id.code_client, R.id.invoice_num, R.id.invoice_total};
        for (int i = 0; i < cases.length; i++) {
            type(sales, R.id.code_client, cases[i][0]);
            type(sales, R.id.invoice_num, cases[i][1]);
            type(sales, R.id.invoice_total, cases[i][2]);
            sales.findViewById(R.id.added).performClick();
            int field = fields[i];
            waitFor(() -> view(sales, field).getError() != null);
            assertEquals(cases[i][3], view(sales, field).getError().toString());
            assertEquals(View.VISIBLE, sales.findViewById(R.id.added).getVisibility());
            // The error is cleared so that the next case's waitFor waits for a fresh one.
            view(sales, field).setError(null);
        }
        // No case got past the server, so no SalesAdd was started.
        assertNull(shadowOf(sales).getNextStartedActivity());
    }
}
