/*
 * Stand-in for the virtual-media drive library libavmLinux.so, which com.valtarex.vm.avmLinuxLibrary
 * loads with System.loadLibrary("avmLinux") and which is not in the tree.
 *
 * Written from the Java side's calls only. Handles are plain file descriptors of the drive node or
 * image file; reads and writes go to the device or file for real. CD-ROM specifics (door lock,
 * eject, TOC) use the Linux cdrom ioctls.
 */
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <linux/cdrom.h>
#include <linux/fs.h>
#include <stdio.h>
#include <string.h>
#include <sys/file.h>
#include <sys/ioctl.h>
#include <sys/stat.h>
#include <unistd.h>

#define CD_BLOCK 2048
#define DISK_BLOCK 512

/* --- helpers ------------------------------------------------------------------------------- */

static int open_name(JNIEnv *env, jstring jname, int flags)
{
	const char *name;
	int fd;

	if (jname == NULL)
		return -1;
	name = (*env)->GetStringUTFChars(env, jname, NULL);
	if (name == NULL)
		return -1;
	fd = open(name, flags | O_NONBLOCK);
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return fd;
}

/* Size in bytes of an open block device or regular file, -1 when unknown. */
static long long size_of(int fd)
{
	struct stat st;
	unsigned long long bytes = 0;

	if (fstat(fd, &st) != 0)
		return -1;
	if (S_ISREG(st.st_mode))
		return (long long) st.st_size;
	if (S_ISBLK(st.st_mode) && ioctl(fd, BLKGETSIZE64, &bytes) == 0)
		return (long long) bytes;
	return -1;
}

/* Writes blocks and block size into capacity[0] and capacity[1]; 1 on success, 0 otherwise. */
static jint capacity(JNIEnv *env, jstring jname, jintArray jcap, int blockSize)
{
	jint cap[2];
	long long bytes;
	int fd = open_name(env, jname, O_RDONLY);

	if (fd < 0)
		return 0;
	bytes = size_of(fd);
	close(fd);
	if (bytes <= 0 || jcap == NULL || (*env)->GetArrayLength(env, jcap) < 2)
		return 0;
	cap[0] = (jint) (bytes / blockSize);
	cap[1] = blockSize;
	(*env)->SetIntArrayRegion(env, jcap, 0, 2, cap);
	return 1;
}

static jint cd_ioctl(JNIEnv *env, jstring jname, unsigned long request, long arg)
{
	int rc;
	int fd = open_name(env, jname, O_RDONLY);

	if (fd < 0)
		return 0;
	rc = ioctl(fd, request, arg);
	close(fd);
	return rc == 0 ? 1 : 0;
}

static void store_string(JNIEnv *env, jobjectArray array, int index, const char *text)
{
	jstring s = (*env)->NewStringUTF(env, text);
	(*env)->SetObjectArrayElement(env, array, index, s);
	(*env)->DeleteLocalRef(env, s);
}

/* Reads /sys/block/<dev>/<file> (first line) into buf; empty string when absent. */
static void sys_attr(const char *dev, const char *file, char *buf, size_t len)
{
	char path[256];
	FILE *f;

	buf[0] = 0;
	snprintf(path, sizeof(path), "/sys/block/%s/%s", dev, file);
	f = fopen(path, "r");
	if (f == NULL)
		return;
	if (fgets(buf, (int) len, f) == NULL)
		buf[0] = 0;
	fclose(f);
	buf[strcspn(buf, "\r\n")] = 0;
}

/* --- drives -------------------------------------------------------------------------------- */

/*
 * Fills names with the device nodes of the CD/DVD, floppy and removable drives found under
 * /sys/block, and ids with their vendor and model; returns how many were stored (at most the
 * array lengths).
 */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_FindDrives(JNIEnv *env, jobject self,
		jobjectArray names, jobjectArray ids)
{
	DIR *dir = opendir("/sys/block");
	struct dirent *entry;
	jint count = 0;
	jint max = (*env)->GetArrayLength(env, names);

	if ((*env)->GetArrayLength(env, ids) < max)
		max = (*env)->GetArrayLength(env, ids);
	if (dir == NULL)
		return 0;
	while ((entry = readdir(dir)) != NULL && count < max) {
		char removable[16], vendor[64], model[64], node[300], id[140];
		const char *dev = entry->d_name;
		int cd = strncmp(dev, "sr", 2) == 0;
		int fd = strncmp(dev, "fd", 2) == 0;

		if (dev[0] == '.')
			continue;
		sys_attr(dev, "removable", removable, sizeof(removable));
		if (!cd && !fd && strcmp(removable, "1") != 0)
			continue;
		snprintf(node, sizeof(node), "/dev/%s", dev);
		if (access(node, F_OK) != 0)
			continue;
		sys_attr(dev, "device/vendor", vendor, sizeof(vendor));
		sys_attr(dev, "device/model", model, sizeof(model));
		snprintf(id, sizeof(id), "%s %s", vendor, model);
		store_string(env, names, count, node);
		store_string(env, ids, count, id);
		count++;
	}
	closedir(dir);
	return count;
}

/* Nonzero when the drive can be opened and, for a CD drive, holds a disc. */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_StorageCheckVerify(JNIEnv *env, jobject self,
		jstring jname, jintArray changed)
{
	int status;
	int fd = open_name(env, jname, O_RDONLY);

	if (fd < 0)
		return 0;
	status = ioctl(fd, CDROM_DRIVE_STATUS, CDSL_CURRENT);
	if (changed != NULL && (*env)->GetArrayLength(env, changed) > 0) {
		jint c = ioctl(fd, CDROM_MEDIA_CHANGED, CDSL_CURRENT) > 0 ? 1 : 0;
		(*env)->SetIntArrayRegion(env, changed, 0, 1, &c);
	}
	close(fd);
	/* not a CD drive: the ioctl fails and an openable drive counts as ready */
	if (status < 0)
		return 1;
	return status == CDS_DISC_OK ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_HasAccessRights(JNIEnv *env, jobject self,
		jstring jname)
{
	const char *name;
	int ok;

	if (jname == NULL)
		return 0;
	name = (*env)->GetStringUTFChars(env, jname, NULL);
	ok = access(name, R_OK) == 0;
	(*env)->ReleaseStringUTFChars(env, jname, name);
	return ok ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_GetCdCapacity(JNIEnv *env, jobject self,
		jstring jname, jintArray jcap)
{
	return capacity(env, jname, jcap, CD_BLOCK);
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_GetFloppyCapacity(JNIEnv *env, jobject self,
		jstring jname, jintArray jcap)
{
	return capacity(env, jname, jcap, DISK_BLOCK);
}

/*
 * Builds a READ TOC (format 0) answer: 2-byte length, first and last track, then one 8-byte
 * descriptor per track and the lead-out, addresses as LBA. Returns the bytes stored, -1 on
 * failure.
 */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_GetCdToc(JNIEnv *env, jobject self,
		jstring jname, jbyteArray jtoc)
{
	struct cdrom_tochdr hdr;
	unsigned char toc[804];
	int fd, track, n = 4;
	jint room;

	fd = open_name(env, jname, O_RDONLY);
	if (fd < 0)
		return -1;
	if (ioctl(fd, CDROMREADTOCHDR, &hdr) != 0) {
		close(fd);
		return -1;
	}
	room = (*env)->GetArrayLength(env, jtoc);
	if (room > (jint) sizeof(toc))
		room = sizeof(toc);
	toc[2] = hdr.cdth_trk0;
	toc[3] = hdr.cdth_trk1;
	for (track = hdr.cdth_trk0; track <= hdr.cdth_trk1 + 1 && n + 8 <= room; track++) {
		struct cdrom_tocentry e;
		int lba;

		memset(&e, 0, sizeof(e));
		e.cdte_track = track > hdr.cdth_trk1 ? CDROM_LEADOUT : track;
		e.cdte_format = CDROM_LBA;
		if (ioctl(fd, CDROMREADTOCENTRY, &e) != 0) {
			close(fd);
			return -1;
		}
		lba = e.cdte_addr.lba;
		toc[n] = 0;
		toc[n + 1] = (unsigned char) ((e.cdte_adr << 4) | e.cdte_ctrl);
		toc[n + 2] = e.cdte_track;
		toc[n + 3] = 0;
		toc[n + 4] = (unsigned char) (lba >> 24);
		toc[n + 5] = (unsigned char) (lba >> 16);
		toc[n + 6] = (unsigned char) (lba >> 8);
		toc[n + 7] = (unsigned char) lba;
		n += 8;
	}
	close(fd);
	toc[0] = (unsigned char) ((n - 2) >> 8);
	toc[1] = (unsigned char) (n - 2);
	(*env)->SetByteArrayRegion(env, jtoc, 0, n, (jbyte *) toc);
	return n;
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_LockCd(JNIEnv *env, jobject self, jstring jname)
{
	return cd_ioctl(env, jname, CDROM_LOCKDOOR, 1);
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_UnlockCd(JNIEnv *env, jobject self, jstring jname)
{
	return cd_ioctl(env, jname, CDROM_LOCKDOOR, 0);
}

JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_EjectCd(JNIEnv *env, jobject self, jstring jname)
{
	return cd_ioctl(env, jname, CDROMEJECT, 0);
}

/* --- open drive or image: the handle is the file descriptor ------------------------------ */

/*
 * Opens for reading, or reading and writing when bWrite is set. bLockDrive takes an advisory
 * lock (exclusive for writing, shared otherwise), so two sessions cannot map the same drive for
 * writing at once. Returns -1 on failure.
 */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_OpenDrive(JNIEnv *env, jobject self,
		jstring jname, jboolean bWrite, jboolean bLockDrive)
{
	int fd = open_name(env, jname, bWrite ? O_RDWR : O_RDONLY);

	if (fd < 0)
		return -1;
	/* the node was opened non-blocking only so that an empty drive does not hang the open */
	fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) & ~O_NONBLOCK);
	if (bLockDrive && flock(fd, (bWrite ? LOCK_EX : LOCK_SH) | LOCK_NB) != 0) {
		close(fd);
		return -1;
	}
	return fd;
}

JNIEXPORT void JNICALL Java_com_valtarex_vm_avmLinuxLibrary_CloseDrive(JNIEnv *env, jobject self, jint fd)
{
	if (fd >= 0)
		close(fd);
}

JNIEXPORT void JNICALL Java_com_valtarex_vm_avmLinuxLibrary_SeekDrive(JNIEnv *env, jobject self, jint fd,
		jlong offset)
{
	lseek(fd, (off_t) offset, SEEK_SET);
}

/* Reads up to nToRead bytes at the current position; returns the count read, -1 on error. */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_ReadDrive(JNIEnv *env, jobject self, jint fd,
		jint nToRead, jbyteArray jbuf)
{
	jint done = 0;
	jbyte *buf;

	if (jbuf == NULL || nToRead > (*env)->GetArrayLength(env, jbuf))
		return -1;
	buf = (*env)->GetByteArrayElements(env, jbuf, NULL);
	while (done < nToRead) {
		ssize_t r = read(fd, buf + done, (size_t) (nToRead - done));
		if (r < 0 && errno == EINTR)
			continue;
		if (r < 0 && done == 0)
			done = -1;
		if (r <= 0)
			break;
		done += (jint) r;
	}
	(*env)->ReleaseByteArrayElements(env, jbuf, buf, 0);
	return done;
}

/* Writes nToWrite bytes at the current position; returns the count written, -1 on error. */
JNIEXPORT jint JNICALL Java_com_valtarex_vm_avmLinuxLibrary_WriteDrive(JNIEnv *env, jobject self, jint fd,
		jint nToWrite, jbyteArray jbuf)
{
	jint done = 0;
	jbyte *buf;

	if (jbuf == NULL || nToWrite > (*env)->GetArrayLength(env, jbuf))
		return -1;
	buf = (*env)->GetByteArrayElements(env, jbuf, NULL);
	while (done < nToWrite) {
		ssize_t w = write(fd, buf + done, (size_t) (nToWrite - done));
		if (w < 0 && errno == EINTR)
			continue;
		if (w <= 0)
			break;
		done += (jint) w;
	}
	(*env)->ReleaseByteArrayElements(env, jbuf, buf, JNI_ABORT);
	if (done < nToWrite)
		return done ? done : -1;
	fsync(fd);
	return done;
}

/* True when the handle was opened for writing and the device is not write-protected. */
static jboolean writable(int fd)
{
	int ro = 0;
	int mode = fcntl(fd, F_GETFL);
	struct stat st;

	if (mode < 0 || (mode & O_ACCMODE) == O_RDONLY)
		return JNI_FALSE;
	if (fstat(fd, &st) == 0 && S_ISBLK(st.st_mode) && ioctl(fd, BLKROGET, &ro) == 0 && ro)
		return JNI_FALSE;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_valtarex_vm_avmLinuxLibrary_isFloppyWritable(JNIEnv *env, jobject self,
		jint fd)
{
	return writable(fd);
}

JNIEXPORT jboolean JNICALL Java_com_valtarex_vm_avmLinuxLibrary_isDeviceWritable(JNIEnv *env, jobject self,
		jint fd)
{
	return writable(fd);
}
