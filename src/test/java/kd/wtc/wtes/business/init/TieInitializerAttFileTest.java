/*
 * Loads the attendance files of persons 501 and 502 for 2026-12-01 from example/data/daily.json
 * through the file initializer, then reads each person's mode, card and time zone through
 * AttFileExtImpl, the view handed to plug-ins.
 */
package kd.wtc.wtes.business.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.ext.model.attfile.AttFileExtImpl;
import kd.wtc.wtes.business.model.AttFileCabinet;

class TieInitializerAttFileTest {

    @BeforeEach
    void setUp() {
        // The data file is chosen through the wtes.data property, and the store is cleared before
        // each test.
        System.setProperty("wtes.data", "example/data/daily.json");
        DataStore.clear();
    }

    /** The file's mode, card and time zone reach the plug-in's view from the file's start on; a file without a time zone gives none */
    @Test
    void attModeCardAndTimeZoneFromTheFile() {
        LocalDate day = LocalDate.of(2026, 12, 1);
        // getInitData is cast to AttFileCabinet, the type this initializer's result is read as.
        AttFileCabinet cabinet = (AttFileCabinet) new TieInitializerAttFile()
                .init(new InitParamRequest(Arrays.asList(501L, 502L), day, day, null, null)).getInitData();

        AttFileExt file501 = new AttFileExtImpl(cabinet.getByAttPersonIdAndDate(501L, day));
        assertEquals("card", file501.getAttMode(day));
        assertEquals("C501", file501.getAttCard(day));
        assertNotNull(file501.getTimeZone(day));
        // A date before the file starts (2025-12-31) gives a null mode rather than an exception.
        assertNull(file501.getAttMode(LocalDate.of(2025, 12, 31)));
        AttFileExt file502 = new AttFileExtImpl(cabinet.getByAttPersonIdAndDate(502L, day));
        assertEquals("nocard", file502.getAttMode(day));
        assertNull(file502.getTimeZone(day));
    }
}
