package com.valtarex.avworks.nmm.avr.virtualmedia;

import com.valtarex.avworks.nmm.common.Appliance;
import com.valtarex.avworks.nmm.common.model.BooleanToYesNo;
import com.valtarex.avworks.nmm.common.model.DefaultFeatureSupport;

/**
 * The virtual media settings of a DS appliance, each a yes/no value of the appliance: locked to
 * the KVM session, reserved, read-only access, and the encryption levels (the rows of
 * dsVirtualMediaEncryptionTable: 1 DES, 2 3DES, 3 128-bit).
 */
public class VirtualMediaSupport extends DefaultFeatureSupport
{
   public VirtualMediaSupport(Appliance appliance)
   {
      super(appliance);

      String prefix = "valtarex.ds.dsManagement.dsVirtualMedia.";
      String control = prefix + "dsVirtualMediaEncryptionTable.dsVirtualMediaEncryptionTableEntry.dsVirtualMediaEncryptionTableControl.";
      add(prefix + "dsVirtualMediaLockedToKvmAction.0", "VM_LOCKED", "VirtualMedia_Locked_field", new BooleanToYesNo(2, 1, false));
      add(prefix + "dsVirtualMediaReserved.0", "VM_RESERVED", "VirtualMedia_Reserved_field", new BooleanToYesNo(2, 1, false));
      add(prefix + "dsVirtualMediaAccessMode.0", "VM_READONLY", "VirtualMedia_ReadOnly_field", new BooleanToYesNo(2, 1, false));
      add(control + "3", "VM_128_ENABLED", "VirtualMedia_128_field", new BooleanToYesNo(2, 1, false));
      add(control + "1", "VM_DES_ENABLED", "VirtualMedia_DES_field", new BooleanToYesNo(2, 1, false));
      add(control + "2", "VM_3DES_ENABLED", "VirtualMedia_3DES_field", new BooleanToYesNo(2, 1, false));
   }
}
