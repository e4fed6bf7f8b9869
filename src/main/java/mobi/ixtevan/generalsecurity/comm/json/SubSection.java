/*
 * Parses one subsection node: display fields, flags, a type descriptor, items, nested child
 * subsections, a regions button and a petitions button, and an optional popup. Children are built
 * by recursive calls to this same constructor, so a children array nested several levels deep
 * yields a tree of the same depth. Items receive this node's title as their parentTitle, so the
 * title must be read before the items loop.
 */
package mobi.ixtevan.generalsecurity.comm.json;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubSection implements Serializable {
	private static final long serialVersionUID = 3662632319577093456L;

	public String id = "";
	public String sectionId = "";
	public String typeId = "";
	public String title = "";
	public String titleColor = "";
	public String description = "";
	public String descriptionColor = "";
	public String image = "";
	public boolean refresh = false;
	public String refreshType = "";
	public boolean loader = false;
	public int order = -1;
	public boolean isDefault = false;
	public boolean enabled = false;
	public String imageSmall = "";

	/**
	 * Set from the type key on every construction.
	 */
	public SubSectionType type = null;

	public ArrayList<Item> items = new ArrayList<Item>();

	public String toggle = "";

	public ArrayList<SubSection> subSections = new ArrayList<SubSection>();

	/**
	 * Both buttons stay null unless the buttons array holds an entry with the matching key.
	 */
	public SubSectionButton regionsButton = null;
	public SubSectionButton petitionsButton = null;
	public String branchId = "";
	public String petitionId = "";

	public String imageInline = "";

	/**
	 * Null unless the JSON carries a popup object.
	 */
	public SubSectionPopUp popUp = null;

	public SubSection(JSONObject object) throws JSONException {
		this.id = object.optString("id").equals("null") ? "" : object.optString("id");
		this.sectionId = object.optString("section_id").equals("null") ? "" : object.optString("section_id");
		this.typeId = object.optString("type_id").equals("null") ? "" : object.optString("type_id");
		this.title = object.optString("title").equals("null") ? "" : object.optString("title");
		this.titleColor = object.optString("title_color").equals("null") ? "" : object.optString("title_color");
		this.description = object.optString("description").equals("null") ? "" : object.optString("description");
		this.descriptionColor = object.optString("description_color").equals("null") ? "" : object.optString("description_color");
		this.image = object.optString("image").equals("null") ? "" : object.optString("image");
		// refresh, loader, default and enabled are each true only when their key reads as the
		// integer 1.
		this.refresh = object.optInt("refresh", 0) == 1;
		this.refreshType = object.optString("refresh_type").equals("null") ? "" : object.optString("refresh_type");
		this.loader = object.optInt("loader", 0) == 1;
		this.order = object.optInt("order", -1);
		this.isDefault = object.optInt("default", 0) == 1;
		this.enabled = object.optInt("enabled", 0) == 1;
		this.imageSmall = object.optString("image_small").equals("null") ? "" : object.optString("image_small");
		this.type = new SubSectionType(object.optJSONObject("type"));
		this.branchId = object.optString("branch_id").equals("null") ? "" : object.optString("branch_id");
		this.petitionId = object.optString("petition_id").equals("null") ? "" : object.optString("petition_id");
		this.imageInline = object.optString("image_inline").equals("null") ? "" : object.optString("image_inline");	

        JSONArray mItems = object.optJSONArray("items");
        if (mItems != null) {
        	for (int i = 0; i < mItems.length(); i++) {
        		// this.title was read above, so every item here gets this node's final title.
        		Item item = new Item(mItems.getJSONObject(i), this.title);
        		this.items.add(item);
            }
        }
        
        this.toggle = object.optString("toggle").equals("null") ? "" : object.optString("toggle");
        
        JSONArray mChildren = object.optJSONArray("children");
        if (mChildren != null) {
        	for (int i = 0; i < mChildren.length(); i++) {
        		// Each child runs this same constructor and so parses its own items, children,
        		// buttons and popup. A non-object entry throws and aborts this node.
        		SubSection subSection = new SubSection(mChildren.getJSONObject(i));
        		this.subSections.add(subSection);
            }
        }
        
        JSONArray mButtons = object.optJSONArray("buttons");
        if (mButtons != null) {
        	for (int i = 0; i < mButtons.length(); i++) {
        		SubSectionButton button = new SubSectionButton(mButtons.getJSONObject(i));
        		
        		// Keys are matched ignoring case, so "regions" or "Regions" both match. Buttons
        		// with any other key are parsed and then dropped. If several entries share a key,
        		// the last one wins.
        		if (button.key.equalsIgnoreCase("REGIONS")) {
        			this.regionsButton = button;
        		} else if (button.key.equalsIgnoreCase("PETITIONS")) {
        			this.petitionsButton = button;
        		}
            }
        }
        
        // A missing or non-object popup value leaves popUp null.
        JSONObject mPopUp = object.optJSONObject("popup");        
        if (mPopUp != null) {
        	this.popUp = new SubSectionPopUp(mPopUp);
        }
	}
	
}
