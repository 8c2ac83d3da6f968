/*
 * Wraps a descriptor JSON that holds a "maps" array and a "version" string. It scans the array in
 * order for the first entry whose VMEMapDescriptor reports itself valid.
 */
package com.renlevex.visiomoveessential.internal.data;

import com.renlevex.visiomoveessential.models.VMEMapDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class reads descriptor files that describe the available maps and provides
 * the first valid <code>com.renlevex.visiomoveessential.models.VMEMapDescriptor</code>.
 */
public class MapDescriptorIndex
{
    private String version;
    private JSONArray maps;

    public MapDescriptorIndex(JSONObject descriptor)
    {
        try
        {
            // maps is read before version, so a descriptor missing only "version" still keeps its
            // map list. A missing or non-array "maps" leaves maps null, and findValidMap then
            // returns null.
            this.maps = descriptor.getJSONArray("maps");
            this.version = descriptor.getString("version");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public VMEMapDescriptor findValidMap()
    {
        if (maps != null)
        {
            for (int i = 0; i < maps.length(); i++)
            {
                try
                {
                    JSONObject obj = maps.getJSONObject(i);

                    if (obj != null)
                    {
                        VMEMapDescriptor mapDescriptor = new VMEMapDescriptor(obj);

                        // Entries that are not objects throw and are skipped. For example, with
                        // entries [non-object, invalid, valid], the third one is returned.
                        if (mapDescriptor.isValid())
                            return mapDescriptor;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
