package com.valtarex.avworks.explorer;

import com.valtarex.avworks.services.UnitsDb;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ResourceManager;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Create the view to populate the tree.
 *
**/
public class ExplorerTreeViewCreator
{
	// String bundle
	static ResourceManager resources =
		ResourceManager.getManager("com.valtarex.avworks.explorer.Res");

	/*
	Create the Custom Field 1 tree model
	*/
	static public void createCustomField1TreeView(
		DefaultMutableTreeNode userRoot,
		String strRootText,
		String stringFieldName,
		boolean bSimple)	
		throws ExceptionRequestFailed
	{
		String[] strArray;
		DefaultMutableTreeNode child;

		/*	Check parameters
		*/
		if ((strRootText == null) || (strRootText.length() == 0))
			throw new ExceptionRequestFailed();

		// In simple view the field name is needed to label each 'All <field name>' node, so it is
		// required only then.
		if (bSimple)
		{
			if ((stringFieldName == null) || (stringFieldName.length() == 0))
				throw new ExceptionRequestFailed();
		}


		/*	Create root:*/
		userRoot.setUserObject(
			new GspTreeNodeInfo(7,
			strRootText));


		/*	Create 'All Units' node in simple view:
		*/
		if (bSimple)
		{
			GspTreeNodeInfo userObject = new GspTreeNodeInfo(8,
			resources.getString("ExplorerTreeViewCreator_All_Units")
			);

			child = new DefaultMutableTreeNode(userObject);
			userRoot.add(child);	
		}


		/*	Get all unique Custom Field 1 names:
		*/
		strArray = UnitsDb.getUniqueCustomField1Values();


		/*	Create Custom Field 1 entries:
		*/
		for (int i=0; i<strArray.length; i++)
		{
			GspTreeNodeInfo userObject = new GspTreeNodeInfo(
				9,
				strArray[i]);

			child = new DefaultMutableTreeNode(userObject);
			userRoot.add(child);	
		}

		// Enumerate through the Custom Field 1 entries:
		{
			// The enumeration is breadth-first over the tree built so far, so it visits the root,
			// the 'All Units' node and each Custom Field 1 node; only nodes of type 9 get
			// children, and since children are added as the walk proceeds, the new type 10 and 11
			// nodes are visited later and skipped by the type check.
			Enumeration enumCF1 = userRoot.breadthFirstEnumeration();
			while (enumCF1.hasMoreElements())
			{
				child = (DefaultMutableTreeNode)enumCF1.nextElement();
				// The root carries type 7 and would be filtered by the type check anyway; skipping
				// it first avoids reading its user object.
				if (child.isRoot())
					continue;

				Object obj = child.getUserObject();
				if ((obj == null) || !(obj instanceof GspTreeNodeInfo))
					continue;

				GspTreeNodeInfo parentInfo = (GspTreeNodeInfo)obj;

				/*
				If this node is 'Custom Field 1' type, then
				create new sub-entries from its name.
				*/
				if (parentInfo.getType() != 9)
				{
					continue;
				}


				DefaultMutableTreeNode grandChildNode;


				/*	Create 'All <stringFieldName>' node in simple view:
				*/
				if (bSimple)
				{
					GspTreeNodeInfo userObjectNode = new GspTreeNodeInfo(10,
					resources.getString("ExplorerTreeViewCreator_All")
					+" "
					+stringFieldName);

					// The parent's Custom Field 1 name is stored on each child node so a selection
					// of a Custom Field 2 entry can be resolved without walking back up to its
					// parent.
					userObjectNode.putValue(
						"Custom Field 1 Value", 
						parentInfo.getName());

					grandChildNode = new DefaultMutableTreeNode(userObjectNode);
					child.add(grandChildNode);	
				}


				/*	Get all unique Custom Field 2 Values for this Custom Field 1:
				*/
				strArray = UnitsDb.getUniqueCustomField2Values(parentInfo.getName());


				/*	Create custom field 2 entries:
				*/
				for (int i=0; i<strArray.length; i++)
				{
					GspTreeNodeInfo userObjectNode = new GspTreeNodeInfo(
						11,
						strArray[i]);

					userObjectNode.putValue(
						"Custom Field 1 Value", 
						parentInfo.getName());

					grandChildNode = new DefaultMutableTreeNode(userObjectNode);
					child.add(grandChildNode);	
				}
			}
		}
	}


	/*
	Create the Folders tree model
	*/
	static public void createFoldersTreeView(
			DefaultMutableTreeNode userRoot,
			boolean bSimple
			) throws ExceptionRequestFailed
	{
		GspTreeNodeInfo userObject;


		if (userRoot == null)
			throw new ExceptionRequestFailed();
		

		/*
		Create root
		*/
		userObject = new GspTreeNodeInfo(12, 
				resources.getString("ExplorerTreeViewCreator_Folders"
				));
		// The root folder uses id "0", the same id passed to getChildFoldersOfParent below, so the
		// root node and the top-level query refer to one folder.
		userObject.putValue("FOLDER ID", "0" );
		userRoot.setUserObject(userObject);
		

		/*
		For simple displays, add the 'All Units' node:
		*/
		if (bSimple)
		{
			userObject = new GspTreeNodeInfo(13,
					resources.getString("ExplorerTreeViewCreator_All_Units"
					));

			userRoot.add(new DefaultMutableTreeNode(userObject));	
		}


		/*
		Add the child folders of the root folder
		*/
		createChildrenFolderNodes(userRoot, UnitsDb.getChildFoldersOfParent("0"));
	}
	
	
	/*
	Add a node for each folder (name, id) and recurse into its child folders
	*/
	static private void createChildrenFolderNodes(DefaultMutableTreeNode parentNode, String[][] strArray) 
		throws ExceptionRequestFailed
	{
		// Each row of strArray is {folder name, folder id}; the id is stored on the node and used
		// as the parent id for the next level, so the recursion depth equals the folder nesting
		// depth and a folder listed as its own descendant would never end.
		DefaultMutableTreeNode leafNode;
		for (int i=0; i<strArray.length; i++)
		{
			// Create GspTreeNodeInfo:
			GspTreeNodeInfo userObject;

			userObject = new GspTreeNodeInfo(14, 
					strArray[i][0]
					);
	
			userObject.putValue("FOLDER ID", strArray[i][1]);
			leafNode = new DefaultMutableTreeNode(userObject);
			parentNode.add(leafNode);

			// Children are fetched and added depth-first, so a folder's whole subtree is built
			// before its next sibling is added.
			createChildrenFolderNodes(leafNode, UnitsDb.getChildFoldersOfParent(strArray[i][1])); // once again recurse
		}
	}


	/*
	Create the Appliance model
	*/
	static public void createAppliancesTreeView(
		DefaultMutableTreeNode userRoot,
		String strRootText,
		boolean bSimple)	
		throws ExceptionRequestFailed
	{
		if (userRoot == null)
			throw new ExceptionRequestFailed();

		if ((strRootText == null) || (strRootText.length() == 0))
			throw new ExceptionRequestFailed();


		/*	Create root:*/
		userRoot.setUserObject(
			new GspTreeNodeInfo(1,
			strRootText
			));


		/*	Create 'All controlled appliances' node in simple view:
		*/
		if (bSimple)
		{
			// The 'All' node label joins the localized word and the root text with one space, e.g.
			// "All" and "Appliances" give "All Appliances".
			GspTreeNodeInfo userObject = new GspTreeNodeInfo(2,
				resources.getString("ExplorerTreeViewCreator_All")
				+" "
				+strRootText
				);

			userRoot.add(new DefaultMutableTreeNode(userObject));	
		}


		/*	Get appliance names:
		*/
		String[] strArray = UnitsDb.getUniqueApplianceTypes();


		// Create Appliance entries:
		DefaultMutableTreeNode leafNode;
		for (int i=0; i<strArray.length; i++)
		{
			GspTreeNodeInfo userObject = new GspTreeNodeInfo(3,
				strArray[i]);

			leafNode = new DefaultMutableTreeNode(userObject);
			userRoot.add(leafNode);	
		}
	}


	/*
	Create the Servers model
	*/
	static public void createServersTreeView(
		DefaultMutableTreeNode userRoot,
		String strRootText,
		boolean bSimple)	
		throws ExceptionRequestFailed
	{
		if (userRoot == null)
			throw new ExceptionRequestFailed();

		if ((strRootText == null) || (strRootText.length() == 0))
			throw new ExceptionRequestFailed();


		/*	Create root:*/
		userRoot.setUserObject(
			new GspTreeNodeInfo(4,
			strRootText
			));


		/*	Create 'All servers' node in simple view:
		*/
		if (bSimple)
		{
			GspTreeNodeInfo userObject = new GspTreeNodeInfo(5,
				resources.getString("ExplorerTreeViewCreator_All")
				+" "
				+strRootText
				);

			userRoot.add(new DefaultMutableTreeNode(userObject));	
		}


		/*	Get server type names:
		*/
		String[] strArray = UnitsDb.getUniqueServerTypes();


		// Create server entries:
		DefaultMutableTreeNode leafNode;
		for (int i=0; i<strArray.length; i++)
		{
			GspTreeNodeInfo userObject = new GspTreeNodeInfo(6, strArray[i]);
			leafNode = new DefaultMutableTreeNode(userObject);
			userRoot.add(leafNode);	
		}
	}
}
