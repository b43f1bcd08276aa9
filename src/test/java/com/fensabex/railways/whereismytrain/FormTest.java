/*
 * Posts the app's feedback forms from a menu on the book-ticket result screen and checks, through
 * a message list read by reflection, whether a message was recorded. One test fills every field
 * and expects one new message with the form's title and fields, a "SENT" dialog, and the form
 * closing after the dialog is confirmed; the other leaves the contact field empty and expects
 * neither a message nor a dialog. Counts are taken before and after each submission, so messages
 * kept from earlier tests do not matter.
 */
package com.fensabex.railways.whereismytrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

    /** The messages the stand-in recorded (it runs outside Robolectric's class loader). */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> mails() throws Exception {
        // The class is loaded through the system class loader and its static mails method invoked
        // with a null receiver; the raw result is cast unchecked, hence the suppression.
        return (List<Map<String, String>>) ClassLoader.getSystemClassLoader().loadClass("standin.StandIn").getMethod("mails").invoke(null);
    }

    static Form form(BaseActivity from, int item) {
        // Triggers the menu item by id and follows the activity it starts, so the item must open a
        // Form.
        MenuTest.menu(from).performIdentifierAction(item, 0);
        return AppFlow.follow(from);
    }

    static void fill(Form form, String name, String contact, String msg) {
        ((EditText) form.findViewById(R.id.name)).setText(name);
        ((EditText) form.findViewById(R.id.email_phn)).setText(contact);
        ((EditText) form.findViewById(R.id.msg)).setText(msg);
        // Submits straight after filling, so each check on the result happens after this click.
        form.findViewById(R.id.submit).performClick();
    }

    @Test
    public void feedbackIsPostedAndConfirmed() throws Exception {
        BookTicketResult book = MenuTest.bookTicket();
        // The list size before submitting marks where this test's message will be added.
        int before = mails().size();
        Form form = form(book, 6);
        fill(form, "Asha", "asha@example.org", "Show the coach position on the live status page");
        AppFlow.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null, 10000);
        AlertDialog sent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("SENT", shadowOf(sent).getTitle().toString());
        List<Map<String, String>> mails = mails();
        assertEquals(before + 1, mails.size());
        // The new message sits at the old size's index, after any recorded earlier.
        Map<String, String> mail = mails.get(before);
        // Item 6 must produce a message titled with the suggest-feature string.
        assertEquals(book.getString(R.string.suggest_feature), mail.get("title"));
        assertEquals("Asha", mail.get("name"));
        assertEquals("asha@example.org", mail.get("email_phn"));
        assertEquals("Show the coach position on the live status page", mail.get("msg"));
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.idle();
        // Confirming the dialog must finish the form activity.
        assertTrue(form.isFinishing());
    }

    @Test
    public void formWithAnEmptyFieldSendsNothing() throws Exception {
        BookTicketResult book = MenuTest.bookTicket();
        int before = mails().size();
        Form form = form(book, 5);
        // The contact field is left empty, the case that must block sending.
        fill(form, "Asha", "", "The fare page shows no classes");
        // Sleeps one second and then idles the looper so any asynchronous send would have time to
        // land before the counts are compared.
        Thread.sleep(1000);
        AppFlow.idle();
        assertEquals(before, mails().size());
        // No dialog may be shown either, so the form must neither send nor confirm.
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
    }
}
