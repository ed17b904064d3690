#!/usr/bin/env python3
"""Generates the binary map files for src/main/resources/map (run: python3 tools/maps.py).

File layout (BattleScene.loadMapData / GameCanvas.loadMap): one signed byte row count, then per
row a signed byte length followed by that many signed tile bytes. No header.

Level files map{E}_{L}_{k}.map, E = eventStep + 1, L = level + 1:
  k = 1, 2, 3 draw layers (0 = nothing, n = tileset frame n; n < tileset size)
  k = 5 terrain (0 empty, 1 solid, 5 solid + climbable ledge top, 25 door)
  k = 6 objects (16-19 arrows, 20/21 next/previous sub-level, 22 chapter exit, 25 door, 26 door
        switch, 30 elevator home, 31 elevator call, 32 elevator top stop, 33 bomb,
        40-44 enemies, 50-54 bosses)
Object codes sit in the floor row (the row under the player's feet: climbState reads
tileMap[(scrollY + feetY) / 32]); arrows float two rows above it.
Mini-game mazes map{E}.map (16-px cells): 1 start, 2 wall, 3 goal.

tileSize (Player) is taken as 32: every hitBoxes start then lands on a 32-px row.
"""
import os, random, sys

OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'map')

ROWS = 20
# Draw codes: kept <= 3 so they fit every tileset (176: 72/37/41/19; 240 GameCanvas: 15/11).
FILL, SURFACE, PLATFORM = 1, 2, 3
ARROW = 19   # jiantou action 3 (16..19 = actions 0..3); direction of each action is the sprite's


def grid(rows, cols):
    return [[0] * cols for _ in range(rows)]


class Level:
    def __init__(self, cols, floor, rows=ROWS):
        self.rows, self.cols, self.floor = rows, cols, floor
        self.l1, self.l2, self.l3 = grid(rows, cols), grid(rows, cols), grid(rows, cols)
        self.l5, self.l6 = grid(rows, cols), grid(rows, cols)
        for r in range(floor, rows):
            for c in range(cols):
                self.l5[r][c] = 1
                self.l1[r][c] = SURFACE if r == floor else FILL

    def obj(self, col, code, row=None):
        self.l6[self.floor if row is None else row][col] = code

    def arrow(self, col):
        self.l6[self.floor - 2][col] = ARROW

    def elevator(self, col, rows_up, plat_len=5):
        """31 call at col-1, 30 home at col (floor row), 32 top stop rows_up above, platform."""
        top = self.floor - rows_up
        self.obj(col - 1, 31)
        self.obj(col, 30)
        self.l6[top][col] = 32
        for c in range(col, col + plat_len):
            self.l5[top][c] = 1
            self.l2[top][c] = PLATFORM

    def ledge(self, c0, c1, height=3):
        """Block height rows tall on the floor; its top row is 5 (grab and climb)."""
        for r in range(self.floor - height, self.floor):
            for c in range(c0, c1 + 1):
                self.l5[r][c] = 5 if r == self.floor - height else 1
                self.l2[r][c] = PLATFORM

    def door(self, switch_col, door_col):
        """Chapter 1 gate: 26 switch, 25 door (object layer) and 25 terrain blocking three rows."""
        self.obj(switch_col, 26)
        self.obj(door_col, 25)
        for r in range(self.floor - 3, self.floor):
            self.l5[r][door_col] = 25


def write(path, g):
    data = bytearray()
    assert 0 < len(g) <= 127
    data.append(len(g) & 0xFF)
    for row in g:
        assert len(row) <= 127
        data.append(len(row) & 0xFF)
        for v in row:
            assert -128 <= v <= 127
            data.append(v & 0xFF)
    with open(path, 'wb') as f:
        f.write(bytes(data))


def level_files(e, l, lv, only56=False):
    base = os.path.join(OUT, 'map%d_%d_' % (e, l))
    if not only56:
        write(base + '1.map', lv.l1)
        write(base + '2.map', lv.l2)
        write(base + '3.map', lv.l3)
    write(base + '5.map', lv.l5)
    write(base + '6.map', lv.l6)


def levels():
    L = {}
    # Chapter 1 (eventStep 0, tileset guanka1). Sub-level 1: start world (0, 464) and the
    # progress-5 scroll to scrollY 432 puts the feet on row 18. Door 25 + switch 26 (progress 10),
    # exit 20 to sub-level 2. altHitBoxes brings a return from sub-level 2 to col 13, past the door.
    a = Level(30, 18)
    a.door(8, 10)
    for c in range(12, 21):
        a.obj(c, 40)   # progress 11: the kongbufenzi past the door start the fight lesson; 21 reads nine
    a.arrow(20)
    a.obj(28, 20)
    L[(1, 1)] = a
    # Sub-level 2: start {48, 208-3*32, 0, 432} -> row 17. Exit 21 back, nine kongbufenzi,
    # elevator 7 rows (stage 44 restart sets mapOffset -224),
    # arrows (timer), exit 22.
    b = Level(40, 17)
    b.obj(0, 21)
    for c in range(6, 23, 2):
        b.obj(c, 40)
    b.elevator(27, 7)
    b.arrow(24)
    b.arrow(34)
    b.obj(38, 22)
    L[(1, 2)] = b
    # Chapter 2 (eventStep 1, guanka2): bike intro, fixed start (120, 112) at scrollY 432 -> row 17.
    # Ledge block left of the start; kongbufenzi, bombers; bomb 33 (progress 108/109/124), boss1 50
    # (progress 114; the qigong boss walks in at 116-123 without a tile), exit 22 (> 126).
    c2 = Level(40, 17)
    c2.ledge(0, 1)
    c2.obj(8, 40)
    c2.obj(11, 40)
    c2.obj(14, 41)
    c2.obj(17, 41)
    c2.obj(22, 33)
    c2.obj(28, 50)
    c2.arrow(33)
    c2.obj(38, 22)
    L[(2, 1)] = c2
    # Chapter 3 (eventStep 2, guanka3): start {32, 144, 0, 432} -> row 18. Elevator 9 rows
    # (mapOffset -288 at loading), trackers, bomb, final boss 51 (progress 147), war machine 52
    # (progress 159/164; update reads frontTurret unguarded), arrows (ammo at 164), exit 22 (> 166).
    d = Level(40, 18)
    d.elevator(6, 9)
    d.obj(12, 42)
    d.obj(15, 42)
    d.obj(18, 33)
    d.obj(24, 51)
    d.obj(31, 52)
    d.arrow(20)
    d.arrow(34)
    d.obj(38, 22)
    L[(3, 1)] = d
    # Chapter 4 (eventStep 3, guanka3): start {32, 112, 0, 432} -> row 17. No boss script:
    # bomber, trackers, clones, bomb, arrows (ammo at 185), exit 22 (> 186).
    f = Level(40, 17)
    f.obj(8, 41)
    f.obj(12, 42)
    f.obj(16, 42)
    f.obj(20, 43)
    f.obj(24, 43)
    f.obj(28, 33)
    f.arrow(18)
    f.arrow(32)
    f.obj(38, 22)
    L[(4, 1)] = f
    # Chapter 5 (eventStep 4, guanka1): start row 17. Bomber, clones, mutant, bomb, boss1 50
    # (progress 195/197/205), exit 22 (> 209).
    g5 = Level(40, 17)
    g5.obj(8, 41)
    g5.obj(12, 43)
    g5.obj(16, 43)
    g5.obj(20, 44)
    g5.obj(24, 33)
    g5.obj(30, 50)
    g5.arrow(34)
    g5.obj(38, 22)
    L[(5, 1)] = g5
    # Chapter 6 (eventStep 5, guanka4): start {32, 112, 0, 336} -> row 14. Elevator 12 rows
    # (mapOffset -384 at loading), tracker, mutants, bomb, brain 53 (stage 233/234), arrows
    # (timer after 236), exit 22 (> 236).
    h = Level(40, 14)
    h.elevator(6, 12)
    h.obj(12, 42)
    h.obj(16, 44)
    h.obj(20, 44)
    h.obj(24, 33)
    h.obj(30, 53)
    h.arrow(22)
    h.arrow(34)
    h.obj(38, 22)
    L[(6, 1)] = h
    # Chapter 7 (eventStep 6, guanka2): plane drop at (120, 120), scrollY 432 -> falls to row 18
    # (progress 244). Clones, mutant, bomb, final boss 51 (245/253), qigong boss 54 (256),
    # exit 22 (> 258).
    k = Level(40, 18)
    k.obj(10, 43)
    k.obj(14, 43)
    k.obj(18, 44)
    k.obj(22, 33)
    k.obj(28, 51)
    k.obj(33, 54)
    k.arrow(36)
    k.obj(38, 22)
    L[(7, 1)] = k
    # Chapter 8 (eventStep 7, guanka4): start {32, 16, 0, 432} -> row 14. Bomber, mutants, bomb,
    # final boss 51 (276/285; 287 ends the story). No exit: the scene has no exit branch for it.
    m = Level(40, 14)
    m.obj(10, 41)
    m.obj(14, 44)
    m.obj(18, 44)
    m.obj(22, 33)
    m.obj(30, 51)
    m.arrow(26)
    L[(8, 1)] = m
    return L


def training():
    # eventStep 12 reads only _5 and _6: player (32, 144) at scrollY 112 -> row 8; 10 rows make the
    # scroll limit 320 - 208 = 112. 33 columns = the 6 x 176 background strip. Waves come from code.
    t = Level(33, 8, rows=10)
    t.obj(31, 22)
    return t


def slide_solvable(mz):
    """BFS over the bomb mini-game's slide moves (BattleScene autoWalk); returns min moves or None."""
    rows, cols = len(mz), len(mz[0])
    start = next((r, c) for r in range(rows) for c in range(cols) if mz[r][c] == 1)
    cell = lambda r, c: mz[r][c] if 0 <= r < rows and 0 <= c < cols else 0
    seen, frontier, n = {start}, [start], 0
    while frontier:
        n += 1
        nxt = []
        for r, c in frontier:
            for dr, dc in ((-1, 0), (1, 0), (0, -1), (0, 1)):
                rr, cc = r, c
                while True:
                    t = cell(rr + dr, cc + dc)
                    if t == 3:
                        return n
                    if t == 2:
                        break
                    if not (0 <= rr + dr < rows and 0 <= cc + dc < cols):
                        return None  # slides off the field: never allowed
                    rr, cc = rr + dr, cc + dc
                if (rr, cc) not in seen:
                    seen.add((rr, cc))
                    nxt.append((rr, cc))
        frontier = nxt
    return None


def maze(e):
    rnd = random.Random(1000 + e)
    while True:
        mz = [[2 if r in (0, 10) or c in (0, 10) else 0 for c in range(11)] for r in range(11)]
        mz[1][1] = 1
        mz[9][9] = 3
        for _ in range(10 + e):
            r, c = rnd.randint(1, 9), rnd.randint(1, 9)
            if mz[r][c] == 0:
                mz[r][c] = 2
        n = slide_solvable(mz)
        if n is not None and n >= 3:
            return mz


def main():
    os.makedirs(OUT, exist_ok=True)
    for (e, l), lv in levels().items():
        level_files(e, l, lv)
    level_files(13, 1, training(), only56=True)
    for e in range(1, 9):
        write(os.path.join(OUT, 'map%d.map' % e), maze(e))


if __name__ == '__main__':
    main()
