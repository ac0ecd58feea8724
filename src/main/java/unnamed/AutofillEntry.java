/*
 * Records one form input's value together with the page uri, the enclosing form's action, id and
 * method, the input's id, type and name, and a last-used timestamp. Every field starts as an empty
 * string, so any field the source leaves null stays empty and serialization never meets a null
 * string. toBytes writes the timestamp as a long followed by the eight strings in a fixed order,
 * and fromBytes reads them back in that same order. matches decides whether a stored entry belongs
 * to a given text or password input.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in the autofill
 * store. Identifies an input
 * element by page url, form
 * action, id and method, and
 * input id, type and name.
 * Associates a value with
 * this input element.
 */
public final class AutofillEntry {
    private String uri;
    private String formAction;
    private String formId;
    private String formMethod;
    private String inputId;
    private String inputType;
    private String inputName;
    /**
     * The only field callers can read or set from outside; the other string fields form the key
     * that matches compares.
     */
    public String inputValue;
    /**
     * Milliseconds since the epoch; it is the leading long of the serialized form, which
     * AutofillStore's comparator reads to order records.
     */
    private long lastUsed;

    public AutofillEntry(final String uri, final InputElement el) {
        // reset fills every field with "" first, so each null check below just leaves that empty
        // default in place.
        this.reset();
        if (uri != null) {
            this.uri = uri;
        }
        // The element must belong to a form; a null form here throws NullPointerException.
        final HtmlForm form = el.form;
        if (form.action != null) {
            this.formAction = form.action;
        }
        if (form.id != null) {
            this.formId = form.id;
        }
        if (form.method != null) {
            this.formMethod = form.method;
        }
        if (el.id != null) {
            this.inputId = el.id;
        }
        if (el.name != null) {
            this.inputName = el.name;
        }
        if (el.type != null) {
            this.inputType = el.type;
        }
        if (el.value != null) {
            this.inputValue = el.value;
        }
        this.lastUsed = System.currentTimeMillis();
    }

    private AutofillEntry() {
        this.reset();
    }

    private void reset() {
        this.uri = "";
        this.formAction = "";
        this.formId = "";
        this.formMethod = "";
        this.inputId = "";
        this.inputType = "";
        this.inputName = "";
        this.inputValue = "";
        this.lastUsed = System.currentTimeMillis();
    }

    public static AutofillEntry fromBytes(final byte[] data) {
        AutofillEntry entry = new AutofillEntry();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // The reads must mirror the write order in toBytes exactly. On a record cut short,
            // reading stops at the failed read, the catch drops the IOException, and the remaining
            // fields keep their empty defaults.
            entry.lastUsed = dis.readLong();
            entry.uri = dis.readUTF();
            entry.formAction = dis.readUTF();
            entry.formId = dis.readUTF();
            entry.formMethod = dis.readUTF();
            entry.inputId = dis.readUTF();
            entry.inputType = dis.readUTF();
            entry.inputName = dis.readUTF();
            entry.inputValue = dis.readUTF();
        }
        catch (IOException e) {
        }
        return entry;
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The timestamp goes first so the comparator can read it without decoding any of the
            // strings.
            dos.writeLong(this.lastUsed);
            dos.writeUTF(this.uri);
            dos.writeUTF(this.formAction);
            dos.writeUTF(this.formId);
            dos.writeUTF(this.formMethod);
            dos.writeUTF(this.inputId);
            dos.writeUTF(this.inputType);
            dos.writeUTF(this.inputName);
            dos.writeUTF(this.inputValue);
            dos.flush();
        }
        catch (IOException e) {
        }
        return baos.toByteArray();
    }

    public final String toString() {
        return "uri = " + this.uri + "\n" + "formAction = " + this.formAction + "\n" + " formId = " + this.formId + "\n" + " formMethod = " + this.formMethod + "\n" + " inputId = " + this.inputId + "\n" + " inputType = " + this.inputType + "\n" + " inputName = " + this.inputName + "\n" + " inputValue = " + this.inputValue + "\n" + " last used = " + StringUtil.formatDate(this.lastUsed) + "\n";
    }

    public final boolean matches(final String pageUri, final InputElement el) {
        // Only text and password inputs can ever match; any other type returns false before the
        // form fields are compared.
        if (!el.type.equals("text") && !el.type.equals("password")) {
            return false;
        }
        final HtmlForm form = el.form;
        return StringUtil.equalsNullable(pageUri, this.uri) && 
			   StringUtil.equalsNullable(form.action, this.formAction) && 
			   StringUtil.equalsNullable(form.id, this.formId) && 
			   StringUtil.equalsNullable(form.method, this.formMethod) && 
			   StringUtil.equalsNullable(el.id, this.inputId) && 
			   StringUtil.equalsNullable(el.name, this.inputName) && 
			   StringUtil.equalsNullable(el.type, this.inputType);
    }
}
