/*
 * Tests, under Robolectric, how a zipped map bundle built in memory is read entry by entry and
 * unpacked into a folder that VenueStore turns into paths, how JsonUtils reads a JSON file or
 * gives null, and how JsonUtils.merge layers one JSON object over another. Each test builds its
 * own input: zip() packs name and content pairs into bytes, open() wraps those bytes in a fresh
 * stream, and the TemporaryFolder rule gives each test its own files on disk.
 */
package com.renlevex.visiomoveessential.internal.utils;

import static org.junit.Assert.*;

import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.data.VenueStore;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** The rules with which a map bundle is unpacked and its JSON files are read and layered. */
@RunWith(RobolectricTestRunner.class)
public class BundleFilesTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the cache folder
     * and JSON file of one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments alternate name, content, name, content and are stored as UTF-8; an odd count makes
     * the last name read past the array and throw ArrayIndexOutOfBoundsException.
     */
    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndContents[i]));
                out.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        // Taken only after try-with-resources has closed the ZipOutputStream, which finishes the
        // archive; bytes taken inside the block would be incomplete.
        return bytes.toByteArray();
    }

    /**
     * A ZipInputStream is consumed as it is read, so each read below opens its own stream over the
     * same bytes.
     */
    private static ZipInputStream open(byte[] zip) {
        return new ZipInputStream(new ByteArrayInputStream(zip));
    }

    @Test
    public void archiveIsReadAndUnpackedIntoAVenue() throws Exception {
        byte[] bundle = zip("map/descriptor.json", "{\"maps\":[]}",
                "map/vg_config.xml", "<config/>",
                "map/resources/default/vg_localized.json", "{\"locale\":{}}");

        // The entry is asked for by its bare name although it sits under map/, and a name that is
        // not in the bundle is expected to give null rather than throw.
        assertEquals("{\"maps\":[]}", TextFileReader.readZipEntry("descriptor.json", open(bundle)));
        assertNull(TextFileReader.readZipEntry("vg_app_theme.json", open(bundle)));

        File dir = tmp.newFolder("cache");
        ZipExtractor.extract(open(bundle), dir.getPath());
        VenueStore venue = VenueStore.fromDirectory(dir.getPath(), 3);
        // The expected paths are absolute and lie inside the extracted map folder: map itself is
        // the root, and the localized path is map/resources, not map/resources/default where the
        // file actually lies.
        assertEquals(new File(dir, "map/vg_config.xml").getAbsolutePath(), venue.getConfigPath());
        assertEquals(new File(dir, "map/resources").getAbsolutePath(), venue.getLocalizedPath());
        assertEquals(new File(dir, "map").getAbsolutePath(), venue.getRootPath());
        // Files the bundle lacks stay empty.
        assertEquals("", venue.getThemePath());
        // Reading the file back shows that the entry content was written to disk, not just that a
        // path was computed.
        assertEquals("<config/>", TextFileReader.readFile(venue.getConfigPath()));
    }

    @Test
    public void jsonFilesLoadOrGiveNull() throws Exception {
        File file = tmp.newFile("vg_app_theme.json");
        java.nio.file.Files.write(file.toPath(), "{\"version\":2}".getBytes(StandardCharsets.UTF_8));
        assertEquals(2, JsonUtils.readFile(file.getPath()).getInt("version"));
        // An empty path, a missing file and text that is not JSON are all expected to give null
        // instead of an exception, so callers must check for null.
        assertNull(JsonUtils.readFile(""));
        assertNull(JsonUtils.readFile(new File(tmp.getRoot(), "missing.json").getPath()));
        // The same file is overwritten so that only its content differs from the case that loaded.
        java.nio.file.Files.write(file.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        assertNull(JsonUtils.readFile(file.getPath()));

        // Raw resources are reached through the Robolectric application context, so this runs
        // without a device.
        assertNotNull(JsonUtils.loadJsonResource(RuntimeEnvironment.getApplication(), R.raw.vme_state_machine));
    }

    @Test
    public void laterLayersWinAndObjectsMerge() throws Exception {
        // org.json accepts single quotes, which keeps these literals short.
        JSONObject base = new JSONObject("{'places':{'p1':{'name':'Shop','icon':'a.png'},'p2':{'name':'Bar'}},'categories':{}}");
        JSONObject locale = new JSONObject("{'places':{'p1':{'name':'Boutique','categories':['c1']}},'categories':null}");

        // Worked case: p1 is in both layers, so name becomes Boutique from the later layer, icon
        // a.png is kept from base and categories is added; p2 exists only in base and stays; the
        // explicit null for categories replaces the base object rather than being skipped.
        JSONObject merged = JsonUtils.merge(base, locale);
        JSONObject p1 = merged.getJSONObject("places").getJSONObject("p1");
        assertEquals("Boutique", p1.getString("name"));
        assertEquals("a.png", p1.getString("icon"));
        assertEquals("c1", p1.getJSONArray("categories").getString(0));
        assertEquals("Bar", merged.getJSONObject("places").getJSONObject("p2").getString("name"));
        assertTrue(merged.isNull("categories"));
        // The layers themselves are left as they were.
        assertEquals("Shop", base.getJSONObject("places").getJSONObject("p1").getString("name"));
    }
}
