#!/usr/bin/env python3
"""Generates the placeholder resources of src/main/resources:
blank PNGs (one plain colour), .sprite data files and minimal MIDI files.

.sprite format (big-endian, read by unnamed.Sprite with DataInputStream):
  u16 frameCount; per frame: s16 x, y, w, h   (rectangle on the PNG sheet; drawn with its
                                              bottom centre at the sprite position)
  u8  animationCount; per animation: u8 stepCount; per step: u16 frameId, u8 ticks
"""
import os, struct, zlib, hashlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


# ---------------------------------------------------------------- PNG
def png(path, w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))
    write(path, data)


def write(path, data):
    full = RES + path
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def colour(path):
    # one plain colour per folder (file name ignored), mid-tones so it shows on black and white
    d = hashlib.md5(os.path.dirname(path).encode()).digest()
    return (64 + d[0] % 128, 64 + d[1] % 128, 64 + d[2] % 128)


# ---------------------------------------------------------------- image list: path -> (w, h)
IMAGES = {}


def img(path, w, h):
    IMAGES[path] = (w, h)


def rng(fmt, a, b, w, h, skip=()):
    for i in range(a, b + 1):
        if i not in skip:
            img(fmt % i, w, h)


# full screen
for p in ['/logo0.png', '/logo1.png', '/logo2.png', '/start.png', '/xunlianchang.png']:
    img(p, 176, 208)
# /app
rng('/app/command%d.png', 0, 15, 32, 14)          # soft-key labels, bottom corners
rng('/app/jietou%d.png', 0, 2, 8, 8)              # small arrows, 18 px steps
rng('/app/mc%d.png', 1, 21, 24, 12)               # task HUD marks
img('/app/xyy.png', 10, 10)
for p, w, h in [('hundongwenzi', 80, 16), ('juqingrenwu', 60, 14), ('zhixianrenwu', 60, 14),
                ('renwumingcheng', 60, 14), ('renwujiangli', 60, 14), ('xingxing', 10, 10),
                ('daohang2', 12, 12), ('daohang4', 12, 12), ('daohang6', 12, 12), ('daohang8', 12, 12),
                ('wenzi45', 60, 14), ('wenzi46', 60, 14), ('xuetiao', 60, 6), ('xuetiao1', 60, 6),
                ('qiehuan', 16, 16), ('fanhuicaidan', 60, 14), ('lei0', 16, 16), ('lei1', 16, 16),
                ('lei2', 16, 16), ('duihao', 10, 10), ('hujia', 40, 16), ('dc', 80, 20),
                ('kuaijie', 40, 20), ('shengji', 48, 16), ('kuangbao', 48, 16), ('qianghua', 48, 16),
                ('renyijian', 100, 14), ('xiaojiantou', 8, 10), ('xiaojiantou2', 8, 10)]:
    img('/app/%s.png' % p, w, h)
img('/back/menu.png', 176, 40)                    # clouds scrolled across the menu
# /box
img('/box/beibao.png', 60, 16)
img('/box/cangku.png', 60, 16)
rng('/box/biankuang%d.png', 1, 6, 8, 8)
rng('/box/kuangzi%d.png', 1, 3, 24, 24)          # 25 px grid cells
img('/box/dakuangzi.png', 160, 24)
img('/box/qiehuan.png', 12, 12)
for p in ['fangru', 'shiyong', 'zhuangbei', 'yidong', 'quxiao']:
    img('/box/%s.png' % p, 60, 20)                # option rows 25 px apart
img('/dby/beijing2.png', 176, 208)
img('/dby/guizi.png', 32, 48)                     # buildings 35 px apart
# /game3
img('/game3/zhuangtaitiao.png', 240, 40)          # 240 version HUD bar at (0,0)
img('/game3/yueliang.png', 40, 40)
img('/game3/beijing.png', 120, 40)
img('/game3/guankou.png', 40, 64)
img('/game3/men0.png', 32, 64)
img('/game3/men1.png', 16, 32)
img('/game3/shengyudiren.png', 40, 12)
rng('/game3/dashuzi/dashuzi%d.png', 0, 10, 16, 20)
img('/game3/dashuzi/maohao.png', 6, 20)
# tilesets (index 0 is never loaded)
rng('/guanka1/guanka_%d.png', 1, 71, 32, 32)
rng('/guanka2/guanka_%d.png', 1, 36, 32, 32)
rng('/guanka3/guanka_%d.png', 1, 40, 32, 32)
rng('/guanka4/guanka_%d.png', 1, 18, 32, 32)
img('/guanka2/guidao.png', 176, 16)
rng('/icon/icon%d.png', 1, 44, 22, 22, skip=(25, 26, 27, 36, 37, 39, 40, 42))
img('/kuaijie/guanlicaidan_03.png', 120, 20)
for n in ['07', '09', '14', '16', '20', '22', '26', '29']:
    img('/kuaijie/guanlicaidan_%s.png' % n, 60, 16)
img('/kuaijie/dakuangzi.png', 80, 32)             # 2 columns 90 px apart, rows 37 px apart
img('/load/xiaotishi.png', 120, 20)
img('/load/beijing.png', 176, 36)                 # tiled in rows 36 px apart
img('/load/renyijian.png', 100, 14)
# /menu
rng('/menu/bangzhu%d.png', 0, 11, 150, 50)
rng('/menu/wenzi%d.png', 0, 5, 60, 16)
img('/menu/biaoti.png', 150, 60)
img('/menu/beijing.png', 240, 36)                 # 240 version, tiled in rows 36 px apart
for p in ['guanbi', 'shengyin', 'shengyin2', 'zhendong', 'zhendong2', 'kai', 'guan']:
    img('/menu/%s.png' % p, 100, 16)
img('/menu/jiemian9.png', 176, 30)
rng('/popIcon/pi%d.png', 1, 15, 16, 16)
img('/rect/jiemian1.png', 176, 40)
img('/rect/jiemian4.png', 70, 30)
img('/rect/jiemian5.png', 70, 30)
img('/skill/huanying2.png', 32, 48)
img('/skill/huanying4.png', 32, 48)
rng('/skillName/jn%d.png', 1, 10, 80, 16)
img('/smallMap/zongbu.png', 160, 120)
rng('/smallMap/guanka%d.png', 1, 9, 160, 120)
rng('/smallMap/name%d.png', 1, 10, 80, 16)
rng('/sound/shengyin%d.png', 1, 3, 120, 40)
rng('/sprite/yidonghuanying%d.png', 1, 4, 64, 72)
img('/sprite/jiaosezhuangtai.png', 90, 40)
# /statu
rng('/statu/shuzi%d.png', 0, 10, 5, 7)            # digits 5 px apart
img('/statu/jinqiantubiao.png', 10, 10)
img('/statu/chenghao.png', 40, 12)
img('/statu/kuaijielan.png', 24, 24)
img('/statu/xinghao.png', 8, 8)
img('/statu/jinghao.png', 8, 8)
img('/statu/xiaojiantou.png', 6, 8)
img('/statu/xiaojiantou2.png', 6, 8)
img('/statu/kuaijiekuang1.png', 70, 30)
img('/statu/kuaijiekuang2.png', 40, 40)
rng('/touxiang/touxiang%d.png', 0, 8, 40, 48)     # portraits; the portrait array has 9 slots
img('/ui/jiaosexinxi.png', 90, 60)
img('/ui/jiaosexinxi2.png', 90, 60)
img('/ui/jiaosexinxi3.png', 90, 60)
rng('/wenzi/wenzi%d.png', 1, 44, 60, 12)
rng('/xScore/shuzi%d.png', 0, 9, 10, 12)          # digits 11 px apart
img('/xiaoyouxi/zuaiwu.png', 16, 16)              # 16 px maze cells
rng('/xiaoyouxi/k%d.png', 0, 3, 12, 12)
rng('/xiaoyouxi/a%d.png', 0, 3, 12, 12)
img('/xiaoyouxi/beijing.png', 144, 16)
img('/xiaoyouxi/zhadanjiechu.png', 120, 40)


# ---------------------------------------------------------------- sprites
def sprite_bytes(w, h, anims, frames):
    """anims: list of lists of frame ids (1 tick each); frames: frame count (all the same rect)."""
    b = struct.pack('>H', frames)
    for _ in range(frames):
        b += struct.pack('>hhhh', 0, 0, w, h)
    b += struct.pack('>B', len(anims))
    for steps in anims:
        b += struct.pack('>B', len(steps))
        for f in steps:
            b += struct.pack('>HB', f, 1)
    return b


def plain(n_anims, n_steps):
    return [list(range(n_steps)) for _ in range(n_anims)]


def hero():
    a = [list(range(4)) for _ in range(27)]        # every animation >= 3 steps (setFrame(2))
    a[1] = list(range(6))                          # walk
    a[6] = list(range(3))                          # land
    a[7] = list(range(10, 30))                     # climb: 20 steps (step 15 and count-4 tested), id 28 at step 18
    a[8] = list(range(6))                          # dying
    a[9] = list(range(3))                          # dead
    a[12] = list(range(33, 41))                    # pistol: step 6 = id 39 (fire effect)
    a[13] = list(range(41, 57))                    # shotgun: step 14 tested, ids > 43 (fire effect)
    a[14] = list(range(8))
    a[15] = list(range(8))
    combo = [2, 7, 7, 5, 3, 5, 1]                  # step each combo animation 17..23 must reach
    for i, s in enumerate(combo):
        a[17 + i] = [60 + k for k in range(s + 3)]  # ids 63.. (lunge frames) from step 3 on
    a[24] = list(range(49)) + list(range(63, 70))  # thrust: step i = id i (thrust table up to 48), then lunge ids
    return a, 77


SPRITES = {
    # path: (w, h, anims, frames)
    '/sprite/zhujiao': (32, 48) + hero(),
    '/sprite/didian': (16, 16, plain(3, 4), 4),
    '/sprite/jiantou': (24, 24, plain(4, 4), 4),
    '/sprite/kuaijiekuang': (24, 24, plain(1, 2), 2),
    '/sprite/shandeng': (16, 16, plain(1, 2), 2),
    '/sprite/caidanxiaoguo': (64, 24, plain(1, 8), 8),
}
DEFAULT = [  # path, w, h  -> 10 animations of 6 steps
    ('/sprite/kongbufenzi', 32, 48), ('/sprite/baopozhe', 32, 48), ('/sprite/zhuizongqi', 32, 24),
    ('/sprite/fuzhiren', 32, 48), ('/sprite/tubianzhe', 32, 48), ('/sprite/boss1', 64, 72),
    ('/sprite/boss2', 64, 72), ('/sprite/zhanzhengjiqi', 64, 72), ('/sprite/zuizhongboss', 64, 72),
    ('/sprite/zhunao', 64, 72), ('/sprite/chongjibo', 48, 32), ('/sprite/shouqianghuohua', 24, 16),
    ('/sprite/sandanqianghuohua', 32, 24), ('/sprite/feiji', 64, 32), ('/sprite/motuoche', 64, 40),
    ('/sprite/menjiguan', 32, 64), ('/sprite/daohang5', 16, 16), ('/sprite/dianti', 64, 16),
    ('/sprite/zhadan', 24, 24), ('/sprite/chukou', 32, 32), ('/sprite/kongzhiwu', 16, 16),
    ('/sprite/guangmang', 32, 32), ('/sprite/xuanze', 16, 16), ('/sprite/xuanzekuang', 28, 28),
    ('/sprite/shengji', 48, 32), ('/sprite/guangbiao', 16, 16), ('/sprite/mudidi', 16, 16),
    ('/sprite/tishixinxi', 120, 24),
    ('/skill/qigong', 48, 32), ('/skill/beijizhongxiaoguo', 32, 32), ('/skill/dianqiu', 32, 32),
    ('/skill/huoqiu', 32, 32), ('/skill/baozha1', 48, 48), ('/skill/chongjibo', 48, 32),
    ('/skill/daodan', 24, 12), ('/skill/dianguang', 48, 16), ('/skill/xue', 24, 24),
    ('/skill/chufajineng', 48, 48),
]
for p, w, h in DEFAULT:
    SPRITES[p] = (w, h, plain(10, 6), 6)
SPRITES['/sprite/boss1'] = (64, 72, plain(11, 6), 6)   # BossEnemy's dash reaches animation 10

MUSIC = ['menu', 'logo', 'map', 'stage1', 'stage2', 'boss']   # MusicPlayer's track list


def midi():
    # format 0, one track, 96 ticks per quarter: one bar of silence, then end of track
    track = b'\x83\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


if __name__ == '__main__':
    for p, (w, h) in sorted(IMAGES.items()):
        png(p, w, h, colour(p))
    for p, (w, h, anims, frames) in sorted(SPRITES.items()):
        assert max(max(s) for s in anims) < frames
        write(p + '.sprite', sprite_bytes(w, h, anims, frames))
        png(p + '.png', w, h, colour(p + '.png'))
    for m in MUSIC:
        write('/music/%s.mid' % m, midi())
    print('images %d, sprites %d (+%d sheets), music %d' % (len(IMAGES), len(SPRITES), len(SPRITES), len(MUSIC)))
