/*
 * Serializes a split record as a nested structure inside versioned messages: an int id, two nested
 * Fraction values, a label, and byte type, flags and status fields. Read takes the version from
 * per-thread state or from the stream and decodes only the version-4 layout. When no version is
 * stored for the thread, write maps the enclosing message's magic number and magic version through
 * a lookup table to a structure version from 1 to 4. It then writes and stores that byte, followed
 * by the fields. releaseThread resets the stored versions of both this class and Fraction.
 */
package app.data.model;

public class SplitInfo extends MessageBase {
	/**
	 * Static and shared per thread across all SplitInfo instances, so after the first SplitInfo on
	 * a thread, later ones omit the version byte until releaseThread runs.
	 */
	protected static ThreadVersions threadState = new ThreadVersions();
	public int splitId;
	public Fraction headerSection = new Fraction();
	public String label = "";
	public byte splitType;
	public Fraction trailerSection = new Fraction();
	public byte splitFlags;
	public byte splitStatus;

	/**
	 * Fraction is reset here because headerSection and trailerSection rely on its own per-thread
	 * version.
	 */
	static void releaseThread(Thread thread) {
		if (thread == null) {
			thread = Thread.currentThread();
		}
		threadState.resetVersion(thread);
		Fraction.resetState(thread);
	}

	public void read(NetworkReader ns, ProgressListener l, Thread thread) throws ProtocolException, CommunicationException {
		try {
			if (thread == null) {
				thread = Thread.currentThread();
			}
			byte ver = threadState.getVersion(thread);
			if (ver == 0) {
				ver = ns.readByte();
				threadState.setVersion(thread, ver);
			}
			version = ver;
			switch (ver) {
				case 0:
					break;
				// Order matters: id, header fraction, label, type, trailer fraction, flags,
				// status. It mirrors the version-4 branch of write.
				case 4:
					splitId = ns.readInt();
					headerSection.read(ns, l, thread);
					label = ns.readString();
					splitType = ns.readByte();
					trailerSection.read(ns, l, thread);
					splitFlags = ns.readByte();
					splitStatus = ns.readByte();
					break;
				default:
					fail("SplitInfo.read:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("SplitInfo.read:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}

	public void write(DataStream ns, short magic, byte magicVersion,
		Thread thread)
	throws ProtocolException, CommunicationException {
		try {
			if (thread == null) {
				thread = Thread.currentThread();
			}
			byte ver = threadState.getVersion(thread);
			if (ver == 0) {
				// derive this structure's version from the enclosing message's magic number and version
				switch (magic) {
					// Magic 0 selects layout 4 directly, with no magicVersion lookup.
					case 0 : {
						ver = 4;
						break;
					}
					// Magic 51: versions 1 to 6 map to 1, 7 to 9 to 2, 10 to 24 to 3, and 25 to 28
					// to 4.
					case 51 : {
						// Each inner table is non-decreasing, so a newer message version never
						// selects an older structure layout.
						switch (magicVersion) {
							case 1 : ver = 1;
								break;
							case 2 : ver = 1;
								break;
							case 3 : ver = 1;
								break;
							case 4 : ver = 1;
								break;
							case 5 : ver = 1;
								break;
							case 6 : ver = 1;
								break;
							case 7 : ver = 2;
								break;
							case 8 : ver = 2;
								break;
							case 9 : ver = 2;
								break;
							case 10 : ver = 3;
								break;
							case 11 : ver = 3;
								break;
							case 12 : ver = 3;
								break;
							case 13 : ver = 3;
								break;
							case 14 : ver = 3;
								break;
							case 15 : ver = 3;
								break;
							case 16 : ver = 3;
								break;
							case 17 : ver = 3;
								break;
							case 18 : ver = 3;
								break;
							case 19 : ver = 3;
								break;
							case 20 : ver = 3;
								break;
							case 21 : ver = 3;
								break;
							case 22 : ver = 3;
								break;
							case 23 : ver = 3;
								break;
							case 24 : ver = 3;
								break;
							case 25 : ver = 4;
								break;
							case 26 : ver = 4;
								break;
							case 27 : ver = 4;
								break;
							case 28 : ver = 4;
								break;
							// magicVersion values outside 1 to 28 are reported through fail.
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// Magic 52 is the value HistoryByDateRequest uses as its message ID. Here 1 to
					// 7 give 1, 8 to 10 give 2, 11 to 26 give 3, and 27 to 30 give 4. For example,
					// magicVersion 30, which HistoryByDateRequest.send passes, gives 4.
					case 52 : {
						switch (magicVersion) {
							case 1 : ver = 1;
								break;
							case 2 : ver = 1;
								break;
							case 3 : ver = 1;
								break;
							case 4 : ver = 1;
								break;
							case 5 : ver = 1;
								break;
							case 6 : ver = 1;
								break;
							case 7 : ver = 1;
								break;
							case 8 : ver = 2;
								break;
							case 9 : ver = 2;
								break;
							case 10 : ver = 2;
								break;
							case 11 : ver = 3;
								break;
							case 12 : ver = 3;
								break;
							case 13 : ver = 3;
								break;
							case 14 : ver = 3;
								break;
							case 15 : ver = 3;
								break;
							case 16 : ver = 3;
								break;
							case 17 : ver = 3;
								break;
							case 18 : ver = 3;
								break;
							case 19 : ver = 3;
								break;
							case 20 : ver = 3;
								break;
							case 21 : ver = 3;
								break;
							case 22 : ver = 3;
								break;
							case 23 : ver = 3;
								break;
							case 24 : ver = 3;
								break;
							case 25 : ver = 3;
								break;
							case 26 : ver = 3;
								break;
							case 27 : ver = 4;
								break;
							case 28 : ver = 4;
								break;
							case 29 : ver = 4;
								break;
							case 30 : ver = 4;
								break;
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// Magic 53: 1 to 4 give 1, 5 to 7 give 2, 8 to 17 give 3, and 18 to 20 give 4.
					case 53 : {
						switch (magicVersion) {
							case 1 : ver = 1;
								break;
							case 2 : ver = 1;
								break;
							case 3 : ver = 1;
								break;
							case 4 : ver = 1;
								break;
							case 5 : ver = 2;
								break;
							case 6 : ver = 2;
								break;
							case 7 : ver = 2;
								break;
							case 8 : ver = 3;
								break;
							case 9 : ver = 3;
								break;
							case 10 : ver = 3;
								break;
							case 11 : ver = 3;
								break;
							case 12 : ver = 3;
								break;
							case 13 : ver = 3;
								break;
							case 14 : ver = 3;
								break;
							case 15 : ver = 3;
								break;
							case 16 : ver = 3;
								break;
							case 17 : ver = 3;
								break;
							case 18 : ver = 4;
								break;
							case 19 : ver = 4;
								break;
							case 20 : ver = 4;
								break;
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// Magic 54: 1 to 3 give 1, 4 to 6 give 2, 7 to 15 give 3, and 16 to 18 give 4.
					case 54 : {
						switch (magicVersion) {
							case 1 : ver = 1;
								break;
							case 2 : ver = 1;
								break;
							case 3 : ver = 1;
								break;
							case 4 : ver = 2;
								break;
							case 5 : ver = 2;
								break;
							case 6 : ver = 2;
								break;
							case 7 : ver = 3;
								break;
							case 8 : ver = 3;
								break;
							case 9 : ver = 3;
								break;
							case 10 : ver = 3;
								break;
							case 11 : ver = 3;
								break;
							case 12 : ver = 3;
								break;
							case 13 : ver = 3;
								break;
							case 14 : ver = 3;
								break;
							case 15 : ver = 3;
								break;
							case 16 : ver = 4;
								break;
							case 17 : ver = 4;
								break;
							case 18 : ver = 4;
								break;
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// Magic 55: 1 to 3 give 1, 4 gives 2, 5 to 10 give 3, and 11 and 12 give 4.
					case 55 : {
						switch (magicVersion) {
							case 1 : ver = 1;
								break;
							case 2 : ver = 1;
								break;
							case 3 : ver = 1;
								break;
							case 4 : ver = 2;
								break;
							case 5 : ver = 3;
								break;
							case 6 : ver = 3;
								break;
							case 7 : ver = 3;
								break;
							case 8 : ver = 3;
								break;
							case 9 : ver = 3;
								break;
							case 10 : ver = 3;
								break;
							case 11 : ver = 4;
								break;
							case 12 : ver = 4;
								break;
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// Magic 56 uses exactly the same table as 55.
					case 56 : {
						switch (magicVersion) {
							case 1 : ver = 1;
								break;
							case 2 : ver = 1;
								break;
							case 3 : ver = 1;
								break;
							case 4 : ver = 2;
								break;
							case 5 : ver = 3;
								break;
							case 6 : ver = 3;
								break;
							case 7 : ver = 3;
								break;
							case 8 : ver = 3;
								break;
							case 9 : ver = 3;
								break;
							case 10 : ver = 3;
								break;
							case 11 : ver = 4;
								break;
							case 12 : ver = 4;
								break;
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// After its first two versions, magic 57 advances one structure version per
					// message version: 1 and 2 give 1, 3 gives 2, 4 gives 3, and 5 gives 4.
					case 57 : {
						switch (magicVersion) {
							case 1 : ver = 1;
								break;
							case 2 : ver = 1;
								break;
							case 3 : ver = 2;
								break;
							case 4 : ver = 3;
								break;
							case 5 : ver = 4;
								break;
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// Magic 94 never yields 1 or 2: 1 to 11 give 3, and 12 to 14 give 4.
					case 94 : {
						switch (magicVersion) {
							case 1 : ver = 3;
								break;
							case 2 : ver = 3;
								break;
							case 3 : ver = 3;
								break;
							case 4 : ver = 3;
								break;
							case 5 : ver = 3;
								break;
							case 6 : ver = 3;
								break;
							case 7 : ver = 3;
								break;
							case 8 : ver = 3;
								break;
							case 9 : ver = 3;
								break;
							case 10 : ver = 3;
								break;
							case 11 : ver = 3;
								break;
							case 12 : ver = 4;
								break;
							case 13 : ver = 4;
								break;
							case 14 : ver = 4;
								break;
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// Magic 143: 1 to 9 give 3, and 10 to 12 give 4.
					case 143 : {
						switch (magicVersion) {
							case 1 : ver = 3;
								break;
							case 2 : ver = 3;
								break;
							case 3 : ver = 3;
								break;
							case 4 : ver = 3;
								break;
							case 5 : ver = 3;
								break;
							case 6 : ver = 3;
								break;
							case 7 : ver = 3;
								break;
							case 8 : ver = 3;
								break;
							case 9 : ver = 3;
								break;
							case 10 : ver = 4;
								break;
							case 11 : ver = 4;
								break;
							case 12 : ver = 4;
								break;
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// Magic 144 shares the table of 143.
					case 144 : {
						switch (magicVersion) {
							case 1 : ver = 3;
								break;
							case 2 : ver = 3;
								break;
							case 3 : ver = 3;
								break;
							case 4 : ver = 3;
								break;
							case 5 : ver = 3;
								break;
							case 6 : ver = 3;
								break;
							case 7 : ver = 3;
								break;
							case 8 : ver = 3;
								break;
							case 9 : ver = 3;
								break;
							case 10 : ver = 4;
								break;
							case 11 : ver = 4;
								break;
							case 12 : ver = 4;
								break;
							default:
								fail("SplitInfo.write:: unknown version in thread: "+thread,
									new UnknownVersionException(ver));
								break;
						}
						break;
					}
					// Magic numbers without a table here are reported through fail.
					default:
						fail("SplitInfo.write:: unknown magic number in thread: "+thread,
							new UnknownMagicException(magic));
						break;
				}
				// The chosen version is written and stored once, so later SplitInfo writes on this
				// thread skip both the lookup and the version byte.
				ns.write(ver);
				threadState.setVersion(thread, ver);
			}
			// Fields are written only for version 4; version 0 writes nothing after the header.
			switch (ver) {
				case 0:
					break;
				case 4:
					ns.write(splitId);
					// The enclosing magic and magicVersion are passed unchanged to Fraction's
					// write.
					headerSection.write(ns, magic, magicVersion, thread);
					ns.write(label);
					ns.write(splitType);
					trailerSection.write(ns, magic, magicVersion, thread);
					ns.write(splitFlags);
					ns.write(splitStatus);
					break;
				default:
					fail("SplitInfo.write:: unknown version in thread: "+thread,
						new UnknownVersionException(ver));
					break;
			}
		} catch (NullPointerException npex) {
			fail("SplitInfo.write:: NetworkStream not initialised in thread: "+thread,
				npex);
		}
	}
}
