/*
 * Adds ul, ol and li handling to Html.fromHtml by building indentation, bullets and numbers with
 * spans. Opening an li puts a zero-length marker span at the end of the text. Closing the li
 * replaces that marker with margin and bullet spans that cover the item's text. tagStack holds the
 * open lists of both kinds, so its size is the nesting depth, and orderedCounters holds the next
 * number for each open ol.
 */
package uk.co.tellelio.kindlefire.ui.turnerwidgets.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * This custom tag handler provides more support for list tags that are now unsupported in the version of html that android uses.
 */
public class MyTagHandler implements Html.TagHandler {
    /**
     * Never attached to text; it is only measured for its leading margin when indenting nested
     * bullets.
     */
    private static final BulletSpan bulletSpan = new BulletSpan(10);
    
    Stack<String> tagStack = new Stack<String>();
    Stack<Integer> orderedCounters = new Stack<Integer>();
    
    /**
     * Takes the last entry from getSpans as the marker of the innermost item that is still open.
     */
    private static Object findLastSpan(Spanned text, Class<?> kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        return (spans.length == 0) ? null : spans[spans.length - 1];
    }

    /**
     * Removes the marker. If the item has any text, each given span is spread from the marker's
     * position to the end of the text; an empty item is left with no spans.
     */
    private static void applySpansAfterLast(Editable text, Class<?> kind, Object... spans) {
        int end = text.length();
        Object last = findLastSpan((Spanned) text, kind);
        int start = text.getSpanStart(last);
        text.removeSpan(last);
        
        if (start != end) {
            for (Object span : spans) {
                text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
    
    private static void appendSpanAtEnd(Editable text, Object span) {
        int end = text.length();
        // SPAN_MARK_MARK keeps this zero-length marker in place while later text is appended after
        // it, so its start still shows where the item began.
        text.setSpan(span, end, end, Spannable.SPAN_MARK_MARK);
    }
    
    /**
     * Marker classes for the nested spans.
     */
    static class OrderedListSpan {
        private OrderedListSpan() {}
    }

    static class UnorderedListSpan {
        private UnorderedListSpan() {}
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable text, XMLReader reader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                tagStack.push(tag);
            }
            else {
                tagStack.pop();
            }
        }
        else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                tagStack.push(tag);
                // Each ol starts its own counter at 1, so a nested list numbers from 1, and the
                // outer count resumes once the inner counter is popped.
                orderedCounters.push(Integer.valueOf(1)).toString();
            }
            else {
                tagStack.pop();
                Integer odlNumm = orderedCounters.pop();
                odlNumm.toString();
            }
        }
        else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                // Starts each item on a new line so that the marker, and the paragraph spans that
                // replace it, begin at a line start.
                if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                    text.append("\n");
                }
                // An li with no enclosing list makes peek throw EmptyStackException.
                String currentList = tagStack.peek();
                if (currentList.equalsIgnoreCase("ol")) {
                    appendSpanAtEnd(text, new OrderedListSpan());
                    text.append(orderedCounters.peek().toString() + ". ");
                    // Replaces the top counter with its successor, so the items of one list read
                    // 1., 2., 3.
                    orderedCounters.push(orderedCounters.pop() + 1);
                }
                else if (currentList.equalsIgnoreCase("ul")) {
                    appendSpanAtEnd(text, new UnorderedListSpan());
                }
            }
            else {
                String currentList = tagStack.peek();
                
                if (currentList.equalsIgnoreCase("ul")) {
                    if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                        text.append("\n");
                    }
                    
                    // At depth 1 the bullet gap is 10. At depth 2 it is 10 minus bulletSpan's
                    // leading margin, and at depth 3 a further 20 is taken off. Meanwhile the
                    // LeadingMarginSpan adds 20 for each level past the first.
                    int bulletLeadingMargin = 10;
                    if (tagStack.size() > 1) {
                        bulletLeadingMargin -= bulletSpan.getLeadingMargin(true);
                        
                        if (tagStack.size() > 2) {
                            bulletLeadingMargin -= (tagStack.size() - 2) * 20;
                        }
                    }
                    
                    applySpansAfterLast(text, UnorderedListSpan.class,
                        new LeadingMarginSpan.Standard((tagStack.size() - 1) * 20),
                        new BulletSpan(bulletLeadingMargin));
                }
                else if (currentList.equalsIgnoreCase("ol")) {
                    if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                        text.append("\n");
                    }
                    
                    // Depth 1 gives 0, depth 2 gives 20, and depth 3 gives 40 minus 20, so ordered
                    // items nested more than two levels deep also get 20.
                    int leadingMargin = (tagStack.size() - 1) * 20;
                    if (tagStack.size() > 2) {
                        leadingMargin -= (tagStack.size() - 2) * 20;
                    }
                    
                    applySpansAfterLast(text, OrderedListSpan.class,
                        new LeadingMarginSpan.Standard(leadingMargin));
                }
            }
        }
        else if (opening) {
            // Other tags leave the text unchanged and are only logged, once, when they open.
            Log.d("TagHandler", "Found an unsupported tag " + tag);
        }
    }
}
