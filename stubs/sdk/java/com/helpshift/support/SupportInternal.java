// Stand-in for Helpshift's support options (not the real SDK): when the FAQs offer "contact us".
package com.helpshift.support;

public class SupportInternal
{
    public enum EnableContactUs
    {
        ALWAYS,
        AFTER_VIEWING_FAQS
    }
}
