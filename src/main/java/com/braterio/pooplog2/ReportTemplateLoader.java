/*
 * The HTML pieces the rich text report is built from, read from res/raw. Each template holds the
 * $-placeholders that PoopLogDatabase.generateReport replaces. base64Images holds one data URI per
 * poop type (0 to 7) for the type pictures.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReportTemplateLoader {

    private String logTag = "ReportTemplateLoader";
    /**
     * Kept for resource access after construction. If it is an Activity, that Activity stays alive
     * as long as the loader does.
     */
    private Context context;

    /**
     * Filled in the constructor and indexed by type. Each entry is the raw base64 text behind a
     * PNG data URI prefix, ready to use as an img src.
     */
    public String[] base64Images = new String[8];

    public ReportTemplateLoader(Context context) {
        this.context = context;

        // The order matters: position i must hold the picture of type i, because base64Images is
        // indexed by type.
        int[] typeImages = {R.raw.type0_550x412_whitebg_base64, R.raw.type1_550x412_whitebg_base64,
                R.raw.type2_550x412_whitebg_base64, R.raw.type3_550x412_whitebg_base64,
                R.raw.type4_550x412_whitebg_base64, R.raw.type5_550x412_whitebg_base64,
                R.raw.type6_550x412_whitebg_base64, R.raw.type7_550x412_whitebg_base64};
        for (int i = 0; i < typeImages.length; i++) {
            // trim removes surrounding whitespace, such as a trailing newline in the raw file,
            // which would otherwise end up inside the data URI.
            base64Images[i] = "data:image/png;base64," + read(typeImages[i]).trim();
        }
    }

    /**
     * Reads a raw resource fully through an 8 KB buffer and decodes the bytes with the platform
     * default charset.
     */
    private String read(int resId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = context.getResources().openRawResource(resId);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException | Resources.NotFoundException e) {
            AppLog.error(logTag, "read(" + resId + "): " + e.getMessage());
        }
        return out.toString();
    }

    /** The page: $title, $report_header, $report_body, $report_footer */
    public String getReportTemplate() {
        // Each getter reads its resource again on every call and nothing is cached, so a caller
        // that loops should keep the result.
        return read(R.raw.richtext_report_template_page);
    }

    /** One entry: $report_body_title, _type_and_volume, _note, _photo, _location, _options */
    public String getEntryContainerTemplate() {
        return read(R.raw.richtext_report_template_entry);
    }

    /** $entry_number, $entry_date_and_time, $time_since_previous_entry */
    public String getReportBodyTitleTemplate() {
        return read(R.raw.richtext_report_template_entry_title);
    }

    public String getEntryNumberTemplate() {
        return read(R.raw.richtext_report_template_entry_number);
    }

    public String getEntryDateTimeTemplate() {
        return read(R.raw.richtext_report_template_entry_date_time);
    }

    public String getTimeSincePreviousTemplate() {
        return read(R.raw.richtext_report_template_time_since);
    }

    /** $entry_poop_type_image, $entry_poop_type_number, $entry_poop_volume, $entry_poop_type_description */
    public String getTypeAndVolumeTemplate() {
        return read(R.raw.richtext_report_template_type_and_volume);
    }

    public String getNoteTemplate() {
        return read(R.raw.richtext_report_template_note);
    }

    /** $entry_photo_base64_src, $entry_photo_path */
    public String getPhotoTemplate() {
        return read(R.raw.richtext_report_template_photo);
    }

    public String getLocationTemplate() {
        return read(R.raw.richtext_report_template_location);
    }

    public String getOtherOptionsTemplate() {
        return read(R.raw.richtext_report_template_options);
    }
}
