/*
 * Clickable span that carries a table's HTML; subclasses implement newInstance so that each table
 * can get its own span.
 */
package cn.com.melvonex.ebook.widget.htmltextview;

import android.text.style.ClickableSpan;

public abstract class ClickableTableSpan extends ClickableSpan {
    protected String tableHtml;

    public abstract ClickableTableSpan newInstance();

    public void setTableHtml(String tableHtml) {
        this.tableHtml = tableHtml;
    }

    public String getTableHtml() {
        return tableHtml;
    }
}
