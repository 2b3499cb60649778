package oracle.xdo.delivery.ssh2.sftp;

import java.io.IOException;

import oracle.xdo.delivery.ssh2.util.ByteArrayReader;
import oracle.xdo.delivery.ssh2.util.ByteArrayWriter;
import oracle.xdo.delivery.ssh2.util.UnsignedInteger32;

/**
 * The file attributes of SFTP version 3: a flags word tells which of size, owner and group,
 * permissions, access and modification times, and extended pairs follow. Only the fields set are
 * sent.
 */
public class FileAttributes {
    private static final long SSH_FILEXFER_ATTR_SIZE = 0x1;
    private static final long SSH_FILEXFER_ATTR_UIDGID = 0x2;
    private static final long SSH_FILEXFER_ATTR_PERMISSIONS = 0x4;
    private static final long SSH_FILEXFER_ATTR_ACMODTIME = 0x8;
    private static final long SSH_FILEXFER_ATTR_EXTENDED = 0x80000000L;

    private long mFlags;
    private long mSize;
    private long mUid;
    private long mGid;
    private long mPermissions;
    private long mATime;
    private long mMTime;

    public FileAttributes() {
    }

    /**
     * Reads the attributes; extended pairs are passed over.
     */
    public FileAttributes(ByteArrayReader pBar) throws IOException {
        mFlags = pBar.readInt();
        if ((mFlags & SSH_FILEXFER_ATTR_SIZE) != 0) {
            mSize = (pBar.readInt() << 32) | pBar.readInt();
        }
        if ((mFlags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
            mUid = pBar.readInt();
            mGid = pBar.readInt();
        }
        if ((mFlags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0) {
            mPermissions = pBar.readInt();
        }
        if ((mFlags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
            mATime = pBar.readInt();
            mMTime = pBar.readInt();
        }
        if ((mFlags & SSH_FILEXFER_ATTR_EXTENDED) != 0) {
            for (long count = pBar.readInt(); count > 0; count--) {
                pBar.readBinaryString();
                pBar.readBinaryString();
            }
            mFlags &= ~SSH_FILEXFER_ATTR_EXTENDED;
        }
    }

    /**
     * @param pPermissions the mode bits, e.g. 0644
     */
    public void setPermissions(UnsignedInteger32 pPermissions) {
        mPermissions = pPermissions.longValue();
        mFlags |= SSH_FILEXFER_ATTR_PERMISSIONS;
    }

    /**
     * @param pPermissions the nine letters of "ls -l", e.g. "rw-r--r--"; any letter but '-' sets
     *        its bit
     */
    public void setPermissions(String pPermissions) {
        int mode = 0;
        for (int i = 0; i < 9; i++) {
            mode = (mode << 1) | (pPermissions.charAt(i) == '-' ? 0 : 1);
        }
        setPermissions(new UnsignedInteger32(mode));
    }

    /**
     * Writes the flags and the fields set.
     */
    public void write(ByteArrayWriter pBaw) throws IOException {
        pBaw.writeInt(mFlags);
        if ((mFlags & SSH_FILEXFER_ATTR_SIZE) != 0) {
            pBaw.writeInt(mSize >>> 32);
            pBaw.writeInt(mSize);
        }
        if ((mFlags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
            pBaw.writeInt(mUid);
            pBaw.writeInt(mGid);
        }
        if ((mFlags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0) {
            pBaw.writeInt(mPermissions);
        }
        if ((mFlags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
            pBaw.writeInt(mATime);
            pBaw.writeInt(mMTime);
        }
    }

    /**
     * @return the fields set, e.g. "size=12 uid=1000 gid=1000 permissions=100644 atime=... mtime=..."
     *         (permissions in octal, times in seconds since 1970)
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        if ((mFlags & SSH_FILEXFER_ATTR_SIZE) != 0) {
            s.append(" size=").append(mSize);
        }
        if ((mFlags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
            s.append(" uid=").append(mUid).append(" gid=").append(mGid);
        }
        if ((mFlags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0) {
            s.append(" permissions=").append(Long.toOctalString(mPermissions));
        }
        if ((mFlags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
            s.append(" atime=").append(mATime).append(" mtime=").append(mMTime);
        }
        return s.toString().trim();
    }
}
