#!/usr/bin/env python3
"""Stand-in for the stepper-motor drive on a serial port (a device that can't be had here).

Not the real drive: a plain replacement that lets the application run. It opens a pseudo-terminal,
links it into /dev (default /dev/ttyMP0, so jSerialComm lists it) and answers the drive's 8-byte frames
([0] id, [1] operation READ 32 / WRITE 16 / ERROR 48, [2] variable, [3..6] value, [7] XOR of bytes 0..6),
keeping the 4 value bytes of each variable in a table. It holds no activation keys or PINs and grants none.
Run as root: python3 stubs/drive_standin.py [--link PATH] [--id N] [--set VAR=VALUE ...]
"""
import argparse
import os
import select
import signal
import struct
import sys
import tty

READ, WRITE, ERROR = 32, 16, 48
BROADCAST_ID = 0x30
ACK = bytes([6, 0, 0, 0])
IDENTIFIER, OPERATION_MODE = 3, 6
MOVEMENT_STEPS, MOVEMENT_CONTINUOUS = 90, 91
MOTOR_STATUS = 0x82
# error codes sent in value byte 0 of an ERROR reply
BAD_CHECKSUM, UNKNOWN_OPERATION, REFUSED = 1, 2, 3


def checksum(data):
    result = 0
    for b in data:
        result ^= b
    return result


def parse_value(text):
    """An integer (stored little-endian, as the program's INT) or 0x and 8 hex digits (bytes in that order)."""
    if text.lower().startswith("0x"):
        return bytes.fromhex(text[2:].rjust(8, "0"))
    return struct.pack("<i", int(text))


class Drive:
    def __init__(self, drive_id, presets):
        self.id = drive_id
        self.table = {OPERATION_MODE: bytes([1, 0, 0, 0])}
        self.table.update(presets)

    def value(self, variable):
        return self.table.get(variable, bytes(4))

    def answer(self, frame):
        """The reply to one frame, or None when the frame is for another drive."""
        req_id, op, variable, val = frame[0], frame[1], frame[2], frame[3:7]
        if req_id not in (self.id, BROADCAST_ID):
            return None
        if checksum(frame[:7]) != frame[7]:
            return self.reply(req_id, ERROR, variable, bytes([BAD_CHECKSUM, 0, 0, 0]))
        if op == READ:
            if variable in (0, IDENTIFIER):
                return self.reply(req_id, READ, variable, bytes([self.id, 0, 0, 0]))
            return self.reply(req_id, READ, variable, self.value(variable))
        if op == WRITE:
            if variable == IDENTIFIER:
                reply = self.reply(req_id, WRITE, variable, ACK)
                self.id = val[0]
                return reply
            if variable == OPERATION_MODE and any(val[1:]):
                return self.reply(req_id, ERROR, variable, bytes([REFUSED, 0, 0, 0]))
            if variable in (MOVEMENT_STEPS, MOVEMENT_CONTINUOUS):
                status = bytearray(self.value(MOTOR_STATUS))
                status[0] = 1 if val[0] else 0
                self.table[MOTOR_STATUS] = bytes(status)
            self.table[variable] = val
            return self.reply(req_id, WRITE, variable, ACK)
        return self.reply(req_id, ERROR, variable, bytes([UNKNOWN_OPERATION, 0, 0, 0]))

    @staticmethod
    def reply(req_id, op, variable, val):
        frame = bytes([req_id, op, variable]) + bytes(val)
        return frame + bytes([checksum(frame)])


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the stepper-motor drive on a pseudo-terminal")
    parser.add_argument("--link", default="/dev/ttyMP0", help="path of the link to the pseudo-terminal")
    parser.add_argument("--id", type=int, default=1, help="the drive id it answers to")
    parser.add_argument("--set", action="append", default=[], metavar="VAR=VALUE",
                        help="preset a variable: an integer, or 0x and 8 hex digits")
    args = parser.parse_args()

    presets = {}
    for item in args.set:
        var, _, value = item.partition("=")
        presets[int(var, 0) & 0xFF] = parse_value(value)
    drive = Drive(args.id, presets)

    master, slave = os.openpty()
    tty.setraw(slave)
    if os.path.lexists(args.link):
        os.remove(args.link)
    os.symlink(os.ttyname(slave), args.link)
    print(args.link, flush=True)

    def stop(*_):
        if os.path.islink(args.link):
            os.remove(args.link)
        sys.exit(0)

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)

    pending = b""
    while True:
        ready, _, _ = select.select([master], [], [], 1.0)
        if not ready:
            pending = b""  # a pause ends a partial frame
            continue
        pending += os.read(master, 1024)
        while len(pending) >= 8:
            frame, pending = pending[:8], pending[8:]
            reply = drive.answer(frame)
            if reply is not None:
                os.write(master, reply)


if __name__ == "__main__":
    main()
