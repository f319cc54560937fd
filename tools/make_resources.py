#!/usr/bin/env python3
"""Writes the game's placeholder resources under src/main/resources: solid-colour PNGs, the
binary tables (mapedit.init.bin, mapedit.level.bin, mapedit.map, picFile.bin, mapedit.spg) and
short MIDI files. Prints the offsets that LevelData must hold. Run from the project root."""
import os, struct, zlib

OUT = 'src/main/resources'
GRASS = (127, 219, 85)  # the palette colour that GameSave.recolorPng replaces in chapters 2-5


def png(w, h, boxes, bg=(0, 0, 0)):
    """A palette PNG of size w x h filled with bg, with (x, y, w, h, colour) boxes painted on."""
    colours = [bg] + [b[4] for b in boxes if b[4] != bg]
    pal = list(dict.fromkeys(colours))
    rows = [[0] * w for _ in range(h)]
    for x, y, bw, bh, c in boxes:
        for yy in range(y, y + bh):
            for xx in range(x, x + bw):
                rows[yy][xx] = pal.index(c)
    raw = b''.join(b'\0' + bytes(r) for r in rows)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(v for c in pal for v in c))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# Screens and strips that GameSave.images loads by path.
for name, (w, h, c) in {'logo': (176, 208, (40, 40, 120)), 'menu': (176, 208, (20, 60, 40)),
                        'bg00': (176, 208, (150, 200, 255)), 'bg01': (176, 208, (120, 220, 160)),
                        'bg02': (176, 208, (250, 220, 120)), 'bg03': (176, 208, (220, 230, 250)),
                        'bg04': (176, 208, (30, 30, 70)), 'help': (146, 148, (90, 60, 30)),
                        'jt': (8, 8, (255, 200, 0)), 'uik': (88, 32, (255, 255, 255)),
                        'shuzi': (99, 11, (255, 255, 255))}.items():
    write('images/%s.png' % name, png(w, h, [(0, 0, w, h, c)]))

# Sheets of mapedit.spg. Sheets 1 and 6 are cut per chapter and recoloured; the rest are shared.
sheets = {i: [] for i in range(7)}
rects = []  # clipRects rows: image, x, y, w, h


def rect(img, w, h, colour):
    x = sum(b[2] for b in sheets[img])
    sheets[img].append((x, 0, w, h, colour))
    rects.append((img, x, 0, w, h))
    return len(rects) - 1


frames = {}  # actionFrames: group -> list of actions -> list of steps -> [rect, x, y]
boxes = {}   # frameBoxes: group -> list of actions -> [x, y, w, h]


def body(group, actions, w, h, colour, img=0):
    r = rect(img, w, h, colour)
    frames[group] = [[[r, -w // 2, -h]] * 8 for _ in range(actions)]
    boxes[group] = [[-w // 2, -h, w, h] for _ in range(actions)]


body(0, 22, 16, 24, (40, 80, 255))                                   # the player
for team, colour in enumerate([(200, 60, 60), (200, 120, 40), (160, 40, 160), (90, 90, 90),
                               (40, 160, 160), (120, 80, 40)], 1):
    body(team, 7, 16, 24, colour)                                    # enemy teams 1-6
body(7, 7, 32, 32, (120, 0, 0))                                      # team 7, the boss
for group, colour in [(8, (150, 100, 50)), (9, (250, 120, 200)), (10, (100, 100, 250))]:
    body(group, 4, 24, 12, colour, 5)                                # objects that carry the player
for group, colour in [(20, (250, 250, 100)), (21, (250, 150, 100)), (22, (150, 250, 250))]:
    body(group, 4, 12, 24, colour, 5)                                # animated stage objects


def still(group, steps_per_action, w, h, dx, dy, colours, img):
    frames[group] = [[[rect(img, w, h, colours[(a + s) % len(colours)]), dx, dy] for s in range(n)]
                     for a, n in enumerate(steps_per_action)]


for group in (11, 12):
    still(group, [1, 1], 12, 12, 6, -18, [(250, 250, 0), (255, 255, 255)], 2)   # blinking fruit
for group, colour in [(13, (250, 0, 0)), (14, (250, 120, 0)), (17, (200, 0, 250)),
                      (18, (0, 250, 0)), (26, (100, 50, 0)), (27, (0, 100, 50)),
                      (28, (50, 0, 100)), (29, (100, 100, 0)), (30, (0, 100, 100))]:
    still(group, [1], 12, 12, 6, -18, [colour], 2)                   # items
still(19, [3], 12, 12, 6, -18, [(0, 200, 250), (0, 150, 200), (0, 100, 150)], 2)
for group in (23, 24, 31):
    still(group, [1], 6, 6, -3, -6, [(255, 80, 0)], 2)               # projectiles
for group, n in [(15, 1), (25, 1)]:
    still(group, [1], 1, 1, 0, 0, [(0, 0, 0)], 2)                    # unused groups
still(16, [1], 8, 8, 0, -8, [(250, 0, 80)], 2)                        # HUD health icon
still(33, [1] * 5, 8, 8, 0, -8, [(0, 250, 0), (0, 200, 250), (250, 250, 0), (255, 255, 255),
                                 (250, 0, 250)], 2)                  # HUD pickup icons
still(34, [1], 8, 8, 0, -8, [(40, 80, 255)], 2)                       # HUD lives icon
still(35, [10], 8, 10, 0, 0, [(255, 255, 255), (220, 220, 220)], 3)   # HUD digits 0-9
still(32, [1] * 7, 16, 16, -8, -16, [(150, 220, 255), (255, 90, 0), (150, 150, 150),
                                     (200, 255, 255), (255, 0, 255), (160, 110, 60),
                                     (255, 220, 0)], 4)              # spell icons 0-6

# Tiles of sheet 1: floor, wall, ledge, ladder. tileFlags in LevelData gives their rules.
tiles = [rect(1, 24, 24, GRASS), rect(1, 24, 24, (120, 80, 40)), rect(1, 24, 24, (200, 160, 90)),
         rect(1, 24, 24, (250, 220, 60))]
decor = rect(6, 16, 16, GRASS)  # objects of the chapter maps (levelMap), sheet 6


def shorts(values):
    return struct.pack('>%dh' % len(values), *values)


def table(value, depth):
    """A nested list as GameSave.readShortArray/Matrix/Cube/Quad reads it: each count first."""
    if depth == 1:
        return shorts([len(value)] + list(value))
    return shorts([len(value)]) + b''.join(table(v, depth - 1) for v in value)


groups = max(frames) + 1
write('res/mapedit.init.bin',
      table([list(r) for r in rects], 2)
      + table([v for t in tiles for v in (t, 0)], 1)
      + table([[[decor, 0, 0]]], 3)
      + table([boxes.get(g, [[0, 0, 0, 0]]) for g in range(max(boxes) + 1)], 3)
      + table([frames.get(g, [[[0, 0, 0]]]) for g in range(groups)], 4))

# Chapter maps: 30 columns by 9 rows, each stored column by column, 1-based, 0 for empty.
COLS, ROWS, CHAPTERS = 30, 9, 6


def chapter_map():
    grid = [[0] * ROWS for _ in range(COLS)]
    for c in range(COLS):
        grid[c][8] = 1                      # floor
    for r in range(0, 8):
        grid[29][r] = 2                     # the wall at the end
    grid[10][7] = 2                         # a wall to jump over
    for c in (5, 6, 7):
        grid[c][6] = 3                      # a ledge to jump to
    for r in range(2, 8):
        grid[20][r] = 4                     # a ladder
    for c in (21, 22, 23, 24):
        grid[c][2] = 3                      # the ledge the ladder leads to
    return bytes(v for col in grid for v in col)


write('res/mapedit.map', bytes([CHAPTERS] + [COLS, ROWS] * CHAPTERS) + chapter_map() * CHAPTERS)

level = b''
level_offsets = []
for ch in range(CHAPTERS):
    level += table([[1, 3 + ch, 0]], 2)     # one sign: row, column, object type
    level_offsets.append(len(level))
write('res/mapedit.level.bin', level)

shared = [0, 2, 3, 4, 5]
spg = b''
image_offsets = [0]
for i in range(7):
    w = max(1, sum(b[2] for b in sheets[i]))
    h = max([1] + [b[3] for b in sheets[i]])
    spg += png(w, h, sheets[i], GRASS if i in (1, 6) else (0, 0, 0))
    image_offsets.append(len(spg))
write('res/mapedit.spg', spg)

pic = table(shared, 1) + table([[r for r, row in enumerate(rects) if row[0] == i] for i in shared], 2)
pic_offsets = [0, len(pic)]
for ch in range(CHAPTERS):
    if ch:
        pic_offsets += [len(pic), len(pic)]
    pic += table([1, 6], 1) + table([[r for r, row in enumerate(rects) if row[0] == i] for i in (1, 6)], 2)
write('res/picFile.bin', pic)


def midi(notes):
    track = b''
    for n in notes:
        track += bytes([0, 0x90, n, 80, 0x60, 0x80, n, 0])
    track += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


for name, notes in {'a': [60, 64, 67, 72], 'b': [62, 65, 69, 74], 'c': [64, 67, 71, 76],
                    'd': [57, 60, 64, 69], 'boss': [48, 51, 54, 57]}.items():
    write('%s.mid' % name, midi(notes))

print('picOffsets =', pic_offsets)
print('imageOffsets =', image_offsets)
print('levelOffsets =', level_offsets[:-1])  # chapter 0 starts at 0
print('clipRects =', len(rects))
